/*
 * Stand-in for the identity platform's provisioning item, which can't be had: one attribute
 * change (name, value, operation and an optional scope).
 */
package eldevan;

public class Item {

    public enum Operation {
        Add, Set, Remove
    }

    private final String name;
    private Object value;
    private final Operation operation;
    private final String scope;

    public Item(String name, Object value, Operation operation, String scope) {
        this.name = name;
        this.value = value;
        this.operation = operation;
        this.scope = scope;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Operation getOperation() {
        return operation;
    }

    public String getScope() {
        return scope;
    }
}
