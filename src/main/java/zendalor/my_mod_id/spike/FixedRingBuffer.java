package zendalor.my_mod_id.spike;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the newest capacity items; adding to a full buffer drops the oldest.
 */
public class FixedRingBuffer<T> {
	private final int capacity;
	private final ArrayDeque<T> items;

	public FixedRingBuffer(int capacity) {
		this.capacity = capacity;
		this.items = new ArrayDeque<>(capacity);
	}

	public void add(T item) {
		if (items.size() == capacity) {
			items.removeFirst();
		}
		items.addLast(item);
	}

	/**
	 * A new list, oldest first, that later adds do not change.
	 */
	public List<T> snapshot() {
		return new ArrayList<>(items);
	}
}
