/*
 * Plain mutable holder for a label, a value of any type, an index, a code and a weight. Each
 * constructor fills a leading subset of these fields, and the rest keep Java defaults: label and
 * value null, the ints 0.
 */
package app.data.holder;

public class Item {

    public String label;
    public Object value;
    public int index;
    public int code;
    public int weight;

    public Item() {
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public int getCode() {
        return code;
    }

    public Item(String label, int index) {
        this.label = label;
        this.index = index;
    }

    public int getWeight() {
        return weight;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Item(String label, int index, int code) {
        this.label = label;
        this.index = index;
        this.code = code;
    }

    public Item(String label, int index, int code, int weight) {
        this.label = label;
        this.index = index;
        this.code = code;
        this.weight = weight;
    }

    /**
     * Fills only code: label and value stay null, and index and weight stay 0.
     */
    public Item(int code) {
        this.code = code;
    }
}
