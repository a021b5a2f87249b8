/*
 * A growable stack of ints whose array starts with 8 slots and doubles when full. clear empties it
 * and shrinks back to 8.
 */
package app.media;

public class IntStack {
    public int[] data = new int[8];
    public int size = 0;

    public void push(int value) {
        if (data.length == size) {
            int[] newData = new int[size + size];
            System.arraycopy(data, 0, newData, 0, size);
            data = newData;
        }
        data[size++] = value;
    }

    public int pop() {
        // There is no empty check, so popping at size 0 throws ArrayIndexOutOfBoundsException.
        return data[--size];
    }

    public int getSize() {
        return size;
    }

    public void clear() {
        size = 0;
        if (data.length != 8) {
            data = new int[8];
        }
    }

    public int[] getData() {
        return data;
    }
}
