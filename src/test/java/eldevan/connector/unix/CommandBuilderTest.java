/*
 * Checks the exact command strings CommandBuilder produces from an operation name, configuration
 * attributes and the default command info that LinuxConnector and AIXConnector load. Each test
 * builds a fresh builder through the helper and asks for a command by name plus items, an options
 * map or an attribute name. It then compares the whole string, so any change to option order,
 * quoting or joining shows up as a mismatch. Linux defaults give flag options and AIX defaults
 * give name='value' pairs. An attribute named after the operation supplies the command text, and a
 * missing or invalid command surfaces as InvalidConfigurationException.
 */
package eldevan.connector.unix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import eldevan.ConnectorConfig;
import eldevan.InvalidConfigurationException;
import eldevan.Item;

/**
 * The rules by which CommandBuilder builds a command, through the defaults that LinuxConnector and
 * AIXConnector load.
 */
class CommandBuilderTest {

    /**
     * Taken once per class from new connector instances and shared by every test, which only read
     * them.
     */
    private static final Map<String, Object> LINUX = new LinuxConnector().m_defaultCommandInfo;
    private static final Map<String, Object> AIX = new AIXConnector().m_defaultCommandInfo;

    static CommandBuilder builder(String operation, Map<String, Object> defaults, Map<String, Object> attributes) {
        // Only the given attributes and the defaults map reach the builder; pass Map.of() to rely
        // on the defaults alone.
        return new CommandBuilder(operation, new ConnectorConfig(attributes, null), defaults);
    }

    static Item set(String name, Object value) {
        // These items carry no fourth argument; the permission test sets it to *permissions* to
        // mark a path item.
        return new Item(name, value, Item.Operation.Set, null);
    }

    @Test
    void flagForm() {
        // The expected line shows comment, groups and crthomedir, while dupuid=false, pwdmax and
        // the password add nothing to it; the groups list is joined with commas into one quoted
        // value.
        List<Item> items = List.of(set("comment", "Build Agent"), set("groups", new ArrayList<String>(List.of("a", "b"))),
                set("crthomedir", "true"), set("dupuid", "false"), set("pwdmax", "90"), set("*password*", "secret"));
        Command cmd = builder("create.account", LINUX, Map.of()).buildCommand("u1", items);
        assertEquals("useradd -c 'Build Agent' -G 'a,b' -m 'u1'", cmd.getCommandString());
        assertFalse(cmd.noOptAdded);

        // With only the comment item, change.password gives bare passwd and the name, and
        // noOptAdded turns true because no item added an option.
        Command aging = builder("change.password", LINUX, Map.of()).buildCommand("u1", List.of(items.get(0)));
        assertEquals("passwd 'u1'", aging.getCommandString());
        assertTrue(aging.noOptAdded);

        // This overload takes an options map instead of items; removeHome true becomes -r.
        Command delete = builder("delete.account", LINUX, Map.of()).buildCommand("u1", Map.of("removeHome", true));
        assertEquals("userdel -r 'u1'", delete.getCommandString());
    }

    @Test
    void attributeForm() {
        List<Item> items = List.of(set("gecos", "Build Agent"), set("groups", "staff,g1"), set("*password*", "secret"));
        assertEquals("mkuser gecos='Build Agent' groups='staff,g1' 'u1'",
                builder("create.account", AIX, Map.of()).buildCommand("u1", items).getCommandString());
        // The third argument names the attribute to read, and null stands for no items.
        assertEquals("lsuser -a 'home' 'u1'",
                builder("get.oldaccountval", AIX, Map.of()).buildCommand("u1", null, "home").getCommandString());
    }

    @Test
    void permissionRemoval() {
        Item item = new Item("/srv/data/report", "read,write", Item.Operation.Set, "*permissions*");
        // The operation picks the target, u- for an account and g- for a group, and read,write
        // becomes the letters rw.
        assertEquals("chmod u-rw '/srv/data/report'",
                builder("remove.account.permission", LINUX, Map.of()).buildCommand("u1", List.of(item)).getCommandString());
        assertEquals("chmod g-rw '/srv/data/report'",
                builder("remove.group.permission", AIX, Map.of()).buildCommand("g1", List.of(item)).getCommandString());
    }

    @Test
    void quoting() {
        // A single quote in a value or name is written as '\'' (close, escaped quote, reopen), so
        // it's becomes 'it'\''s'.
        assertEquals("usermod -c 'it'\\''s' 'o'\\''brien'", builder("modify.account", LINUX, Map.of())
                .buildCommand("o'brien", List.of(set("comment", "it's"))).getCommandString());
    }

    @Test
    void commandFromConfigurationOrDefaults() {
        assertEquals("faillock --user 'u1'",
                builder("unlock.account", LINUX, Map.of("unlock.account", "faillock --user")).buildCommand("u1").getCommandString());
        Command test = builder("testconnection", LINUX, Map.of()).buildCommand();
        assertEquals("echo 'TestConnection'", test.getCommandString());
        assertEquals("TestConnection", test.getExpResult().get("Success"));

        InvalidConfigurationException missing = assertThrows(InvalidConfigurationException.class,
                () -> builder("aggregation.userattr", LINUX, Map.of()).buildCommand());
        assertTrue(missing.getPossibleSuggestion().contains("'aggregation.userattr'"), missing.getPossibleSuggestion());

        InvalidConfigurationException invalid = assertThrows(InvalidConfigurationException.class,
                () -> builder("change.password.noninteractive", LINUX, Map.of()).validateCommand(" ", " ", "printf", null));
        assertTrue(invalid.getMessage().contains("change.password.noninteractive"), invalid.getMessage());
    }
}
