/*
 * Stand-in for the identity platform's schema of an object type, which can't be had: its
 * attributes and its identity attribute.
 */
package eldevan;

import java.util.ArrayList;
import java.util.List;

public class Schema {

    public static class Attribute {
        private final String name;
        private final boolean multi;

        public Attribute(String name, boolean multi) {
            this.name = name;
            this.multi = multi;
        }

        public String getName() {
            return name;
        }

        public boolean isMulti() {
            return multi;
        }
    }

    private final String identityAttribute;
    private final List<Attribute> attributes;

    public Schema(String identityAttribute, List<Attribute> attributes) {
        this.identityAttribute = identityAttribute;
        this.attributes = attributes;
    }

    public String getIdentityAttribute() {
        return identityAttribute;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public List<String> getAttributeNames() {
        List<String> names = new ArrayList<String>();
        for (Attribute attribute : attributes) {
            names.add(attribute.getName());
        }
        return names;
    }
}
