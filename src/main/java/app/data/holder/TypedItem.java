/*
 * Item that also carries a typed payload, kept apart from the untyped value field.
 */
package app.data.holder;

public class TypedItem<T> extends Item {

    public T item;

    public void setItem(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }
}
