/*
 * Stand-in for the identity platform, which can't be had: it plays the platform's part of
 * creating a connector from an application definition, handing it its configuration and object
 * type, calling one operation, printing the result and closing the connector.
 *
 *   ConnectorHost <application.json> <objectType> <operation> [arguments]
 *
 * Operations: test, iterate, read NAME, create NAME item..., update NAME item..., delete NAME
 * [option...], enable|disable|unlock NAME [option...], setPassword NAME NEW [CURRENT] [option...],
 * authenticate NAME PASSWORD, types. An item is name=value (Set), name+=value (Add) or
 * name-=value (Remove), name@scope gives it a scope; an option is name=value.
 */
package eldevan;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ConnectorHost {

    private static final ObjectMapper JSON = new ObjectMapper();

    public static void main(String[] args) {
        if (args.length < 3) {
            System.err.println("usage: ConnectorHost <application.json> <objectType> <operation> [arguments]");
            System.exit(2);
        }
        try {
            Connector connector = createConnector(new File(args[0]), args[1]);
            try {
                run(connector, args[2], Arrays.asList(args).subList(3, args.length));
            } finally {
                connector.close();
            }
        } catch (ConnectorException e) {
            System.err.println(e.getClass().getName() + ": " + e.getMessage());
            if (e.getPossibleSuggestion() != null) {
                System.err.println("Possible suggestion: " + e.getPossibleSuggestion());
            }
            System.exit(1);
        } catch (IOException | ReflectiveOperationException e) {
            System.err.println(e);
            System.exit(1);
        }
    }

    /** Creates the application's connector class and hands it its configuration and the object type. */
    public static Connector createConnector(File application, String objectType)
            throws IOException, ReflectiveOperationException {
        JsonNode root = JSON.readTree(application);
        Map<String, Object> attributes = JSON.convertValue(root.get("attributes"), LinkedHashMap.class);
        Map<String, Schema> schemas = new LinkedHashMap<String, Schema>();
        root.get("schemas").fields().forEachRemaining(type -> {
            List<Schema.Attribute> schemaAttributes = new ArrayList<Schema.Attribute>();
            for (JsonNode attribute : type.getValue().get("attributes")) {
                schemaAttributes.add(new Schema.Attribute(attribute.get("name").asText(),
                        attribute.path("multi").asBoolean(false)));
            }
            schemas.put(type.getKey(), new Schema(type.getValue().get("identityAttribute").asText(), schemaAttributes));
        });
        Connector connector = (Connector) Class.forName(root.get("connector").asText()).getDeclaredConstructor()
                .newInstance();
        connector.setConfiguration(new ConnectorConfig(attributes, schemas));
        connector.setObjectType(objectType);
        return connector;
    }

    private static void run(Connector connector, String operation, List<String> args) throws IOException {
        switch (operation) {
        case "test":
            connector.testConnection();
            System.out.println("Test connection succeeded.");
            break;
        case "types":
            for (String type : connector.getSupportedObjectTypes()) {
                System.out.println(type + ": " + connector.getSupportedFeatures(type));
            }
            break;
        case "iterate":
            for (Iterator<Map<String, Object>> it = connector.iterate(new Filter()); it.hasNext();) {
                System.out.println(JSON.writeValueAsString(new TreeMap<String, Object>(it.next())));
            }
            break;
        case "read":
            printObject(connector.read(args.get(0)));
            break;
        case "authenticate":
            printObject(connector.authenticate(args.get(0), args.get(1)));
            break;
        case "create":
            printResult(connector.create(args.get(0), toItems(connector, args.subList(1, args.size()))));
            break;
        case "update":
            printResult(connector.update(args.get(0), toItems(connector, args.subList(1, args.size()))));
            break;
        case "delete":
            printResult(connector.delete(args.get(0), toOptions(args.subList(1, args.size()))));
            break;
        case "enable":
            printResult(connector.enable(args.get(0), toOptions(args.subList(1, args.size()))));
            break;
        case "disable":
            printResult(connector.disable(args.get(0), toOptions(args.subList(1, args.size()))));
            break;
        case "unlock":
            printResult(connector.unlock(args.get(0), toOptions(args.subList(1, args.size()))));
            break;
        case "setPassword":
            int firstOption = args.size() > 2 && !isOption(args.get(2)) ? 3 : 2;
            String currentPassword = firstOption == 3 ? args.get(2) : null;
            printResult(connector.setPassword(args.get(0), args.get(1), currentPassword, null,
                    toOptions(args.subList(firstOption, args.size()))));
            break;
        default:
            throw new InvalidRequestException("Unknown operation: " + operation, null, null);
        }
    }

    /** name=value (Set), name+=value (Add), name-=value (Remove); name@scope gives the item a scope. */
    public static List<Item> toItems(Connector connector, List<String> words) {
        List<Item> items = new ArrayList<Item>();
        Schema schema = ((AbstractConnector) connector).schema;
        for (String word : words) {
            int equals = word.indexOf('=');
            if (equals < 1) {
                throw new InvalidRequestException("Not an item: " + word, "Write name=value, name+=value or name-=value.", null);
            }
            Item.Operation operation = Item.Operation.Set;
            String name = word.substring(0, equals);
            if (name.endsWith("+") || name.endsWith("-")) {
                operation = name.endsWith("+") ? Item.Operation.Add : Item.Operation.Remove;
                name = name.substring(0, name.length() - 1);
            }
            String scope = null;
            if (name.indexOf('@') > 0) {
                scope = name.substring(name.indexOf('@') + 1);
                name = name.substring(0, name.indexOf('@'));
            }
            String value = word.substring(equals + 1);
            items.add(new Item(name, isMulti(schema, name) ? new ArrayList<String>(Arrays.asList(value.split(","))) : value,
                    operation, scope));
        }
        return items;
    }

    private static boolean isMulti(Schema schema, String name) {
        if (schema != null) {
            for (Schema.Attribute attribute : schema.getAttributes()) {
                if (attribute.getName().equals(name)) {
                    return attribute.isMulti();
                }
            }
        }
        return false;
    }

    private static boolean isOption(String word) {
        return word.matches("\\w+=.*");
    }

    /** name=value options; true and false become Booleans. */
    public static Map<String, Object> toOptions(List<String> words) {
        Map<String, Object> options = new LinkedHashMap<String, Object>();
        for (String word : words) {
            if (!isOption(word)) {
                throw new InvalidRequestException("Not an option: " + word, "Write name=value.", null);
            }
            String value = word.substring(word.indexOf('=') + 1);
            options.put(word.substring(0, word.indexOf('=')),
                    "true".equals(value) || "false".equals(value) ? Boolean.valueOf(value) : value);
        }
        return options;
    }

    private static void printObject(Map<String, Object> object) throws IOException {
        System.out.println(object == null ? "null" : JSON.writeValueAsString(new TreeMap<String, Object>(object)));
    }

    private static void printResult(Result result) throws IOException {
        System.out.println("Status: " + result.getStatus());
        for (String message : result.getMessages()) {
            System.out.println("Message: " + message);
        }
        if (result.getObject() != null) {
            printObject(result.getObject());
        }
    }
}
