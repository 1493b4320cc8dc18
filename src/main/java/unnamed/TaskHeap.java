package unnamed;

import java.util.Arrays;

/**
 * A binary min-heap of delayed tasks ordered by their deadlines (compareTo); each task keeps its
 * index in the heap (heapIndex) so it can be removed from the middle.
 */
public class TaskHeap {
    public DelayedTask[] tasks;
    public int size;

    /**
     * Adds task, keeping the heap ordered.
     */
    public final synchronized void addTask(DelayedTask task) {
        task.setHeap((DelayedTaskHeap) this);
        DelayedTask[] array = this.tasks;
        if (array == null) {
            array = new DelayedTask[4];
            this.tasks = array;
        } else if (this.size >= array.length) {
            array = Arrays.copyOf(array, this.size * 2);
            this.tasks = array;
        }
        int index = this.size++;
        array[index] = task;
        task.heapIndex = index;
        siftUp(index);
    }

    /**
     * Removes the task at index and returns it; the heap stays ordered.
     */
    public final synchronized DelayedTask removeAt(int index) {
        DelayedTask[] array = this.tasks;
        this.size--;
        if (index < this.size) {
            swap(index, this.size);
            int parent = (index - 1) / 2;
            if (index > 0 && array[index].compareTo(array[parent]) < 0) {
                swap(index, parent);
                siftUp(parent);
            } else {
                siftDown(index);
            }
        }
        DelayedTask removed = array[this.size];
        removed.setHeap(null);
        removed.heapIndex = -1;
        array[this.size] = null;
        return removed;
    }

    private void siftUp(int index) {
        DelayedTask[] array = this.tasks;
        while (index > 0) {
            int parent = (index - 1) / 2;
            if (array[parent].compareTo(array[index]) <= 0) {
                return;
            }
            swap(index, parent);
            index = parent;
        }
    }

    private void siftDown(int index) {
        DelayedTask[] array = this.tasks;
        while (true) {
            int child = index * 2 + 1;
            if (child >= this.size) {
                return;
            }
            if (child + 1 < this.size && array[child + 1].compareTo(array[child]) < 0) {
                child++;
            }
            if (array[index].compareTo(array[child]) <= 0) {
                return;
            }
            swap(index, child);
            index = child;
        }
    }

    private void swap(int i, int j) {
        DelayedTask[] array = this.tasks;
        DelayedTask first = array[j];
        DelayedTask second = array[i];
        array[i] = first;
        array[j] = second;
        first.heapIndex = i;
        second.heapIndex = j;
    }
}
