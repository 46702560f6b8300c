// Stand-in for Fabric API's FabricClientCommandSource: who runs a client command (the mod reads nothing from it).
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource {
}
