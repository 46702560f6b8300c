// Stand-in for Fabric Loader's ModMetadata: a loaded mod's fabric.mod.json.
package net.fabricmc.loader.api;

public interface ModMetadata {
    String getId();

    String getName();

    Version getVersion();
}
