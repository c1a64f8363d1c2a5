package eldevan.connector.unix;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import eldevan.ConnectorConfig;
import eldevan.InvalidConfigurationException;
import eldevan.Item;

/**
 * Builds the UNIX command of one operation. The command is the configuration's value under the
 * operation's own key when that is set, else the default in "commandNames". Where "commandInfo"
 * holds flags for the command, an item or option whose attribute has a flag becomes
 * "flag 'value'"; where it has no entry for the command, each item becomes "attribute='value'",
 * AIX's syntax. Every word appended is single-quoted for the remote shell.
 */
public class CommandBuilder {

    private static ConnectorLogger log = ConnectorLogger.getLogger(CommandBuilder.class);

    private static final String PERMISSION_OPERATION_SUFFIX = ".permission";

    private final String operation;
    private final ConnectorConfig config;
    private final Map<String, Object> defaultCommandInfo;
    private Command command = null;

    /**
     * @param operation the operation's key, such as "create.account"
     * @param config the application configuration
     * @param defaultCommandInfo the defaults: "commandNames" and "commandInfo"
     */
    public CommandBuilder(String operation, ConnectorConfig config, Map<String, Object> defaultCommandInfo) {
        this.operation = operation;
        this.config = config;
        this.defaultCommandInfo = defaultCommandInfo;
    }

    /**
     * @return the command alone
     */
    public Command buildCommand() {
        String commandName = getCommandName();
        return newCommand(new StringBuilder(commandName), commandName, false);
    }

    /**
     * @return the command, then the name
     */
    public Command buildCommand(String name) {
        String commandName = getCommandName();
        StringBuilder cmd = new StringBuilder(commandName);
        appendWord(cmd, name);
        return newCommand(cmd, commandName, false);
    }

    /**
     * @return the command, one option per item, then the name. For a permission removal the item's
     *         name is the file and its value the rights to take away, and the name is not added.
     */
    public Command buildCommand(String name, List<Item> items) {
        String commandName = getCommandName();
        StringBuilder cmd = new StringBuilder(commandName);
        boolean optAdded;
        if (operation.endsWith(PERMISSION_OPERATION_SUFFIX)) {
            optAdded = appendPermissions(cmd, commandName, items);
        } else {
            optAdded = appendItems(cmd, commandName, items);
            appendWord(cmd, name);
        }
        return newCommand(cmd, commandName, optAdded);
    }

    /**
     * @return the command, the options whose key has a flag, then the name
     */
    public Command buildCommand(String name, Map<String, Object> options) {
        String commandName = getCommandName();
        StringBuilder cmd = new StringBuilder(commandName);
        boolean optAdded = false;
        if (options != null) {
            for (Map.Entry<String, Object> option : options.entrySet()) {
                optAdded |= appendOption(cmd, commandName, option.getKey(), option.getValue());
            }
        }
        appendWord(cmd, name);
        return newCommand(cmd, commandName, optAdded);
    }

    /**
     * @return the command, the items' options, the attribute name, then the name
     */
    public Command buildCommand(String name, List<Item> items, String attributeName) {
        String commandName = getCommandName();
        StringBuilder cmd = new StringBuilder(commandName);
        boolean optAdded = appendItems(cmd, commandName, items);
        appendWord(cmd, attributeName);
        appendWord(cmd, name);
        return newCommand(cmd, commandName, optAdded);
    }

    /**
     * @return the last Command built
     */
    public Command getCommand() {
        return command;
    }

    /**
     * Refuses an empty or missing command for this builder's operation.
     *
     * @param command the command that is to run
     * @param configured the value that the command came from, shown in the error
     * @param defaultCommand the default, offered in the suggestion
     * @param arguments the words that are to follow the command; may be null, and are not checked
     */
    public void validateCommand(String command, String configured, String defaultCommand, List<String> arguments) {
        if (command == null || command.trim().isEmpty()) {
            throw new InvalidConfigurationException("The command for the operation '" + operation
                    + "' is empty or missing: '" + configured + "'.",
                    "Correct the application configuration paramater: '" + operation + "'. The default is: "
                            + defaultCommand, null);
        }
    }

    private String getCommandName() {
        String commandName = config.getString(operation);
        if (Util.isNullOrEmpty(commandName) && defaultCommandInfo.get("commandNames") != null) {
            commandName = ((Map<String, String>) defaultCommandInfo.get("commandNames")).get(operation);
        }
        if (Util.isNullOrEmpty(commandName)) {
            throw new InvalidConfigurationException("No command is defined for the operation '" + operation + "'.",
                    "Correct the application configuration paramater: '" + operation + "'.", null);
        }
        return commandName;
    }

    private Map<String, Object> getCommandInfo(String commandName) {
        Map<String, Object> commandInfo = (Map<String, Object>) defaultCommandInfo.get("commandInfo");
        return commandInfo != null ? (Map<String, Object>) commandInfo.get(commandName) : null;
    }

    private boolean appendItems(StringBuilder cmd, String commandName, List<Item> items) {
        boolean optAdded = false;
        if (items != null) {
            for (Item item : items) {
                if (item != null && !item.getName().startsWith("*")) {
                    optAdded |= appendOption(cmd, commandName, item.getName(), item.getValue());
                }
            }
        }
        return optAdded;
    }

    /**
     * Appends one option: "flag 'value'" where the command has flags ("true" gives the flag alone,
     * "false" nothing, an attribute without a flag nothing), else "attribute='value'".
     *
     * @return true when an option was added
     */
    private boolean appendOption(StringBuilder cmd, String commandName, String attribute, Object value) {
        if (value == null) {
            return false;
        }
        String text = toText(value);
        Map<String, Object> commandInfo = getCommandInfo(commandName);
        if (commandInfo == null) {
            cmd.append(" ").append(attribute).append("=").append(quote(text));
            return true;
        }
        Map<String, String> flags = (Map<String, String>) commandInfo.get("flags");
        String flag = flags != null ? flags.get(attribute) : null;
        if (flag == null || "false".equalsIgnoreCase(text)) {
            log.debug(() -> "No option added for the attribute: " + attribute);
            return false;
        }
        cmd.append(" ").append(flag);
        if (!"true".equalsIgnoreCase(text)) {
            appendWord(cmd, text);
        }
        return true;
    }

    /**
     * Appends the rights to take away, through their flags, then the file: "chmod u-rw 'file'".
     */
    private boolean appendPermissions(StringBuilder cmd, String commandName, List<Item> items) {
        Map<String, Object> commandInfo = getCommandInfo(commandName);
        Map<String, String> flags = commandInfo != null ? (Map<String, String>) commandInfo.get("flags") : null;
        StringBuilder files = new StringBuilder();
        boolean optAdded = false;
        if (items != null) {
            for (Item item : items) {
                if (item == null || item.getValue() == null) {
                    continue;
                }
                for (String right : toText(item.getValue()).split(",")) {
                    String flag = flags != null ? flags.get(right.trim()) : null;
                    if (flag != null) {
                        cmd.append(flag);
                        optAdded = true;
                    }
                }
                appendWord(files, item.getName());
            }
        }
        cmd.append(files);
        return optAdded;
    }

    private Command newCommand(StringBuilder cmd, String commandName, boolean optAdded) {
        command = new Command();
        command.setCommandString(cmd.toString());
        command.noOptAdded = !optAdded;
        Map<String, Object> commandInfo = getCommandInfo(commandName);
        command.setExpResult(commandInfo != null ? (Map<String, String>) commandInfo.get("exitsts") : null);
        return command;
    }

    private static String toText(Object value) {
        if (value instanceof Collection) {
            return String.join(",", ((Collection<?>) value).stream().map(String::valueOf).toArray(String[]::new));
        }
        return value.toString();
    }

    private static void appendWord(StringBuilder cmd, String word) {
        if (word != null) {
            cmd.append(" ").append(quote(word));
        }
    }

    /** Single-quotes a word for the remote shell; an embedded quote is written as '\''. */
    private static String quote(String word) {
        return "'" + word.replace("'", "'\\''") + "'";
    }
}
