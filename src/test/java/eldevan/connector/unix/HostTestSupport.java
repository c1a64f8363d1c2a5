package eldevan.connector.unix;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import eldevan.AuthenticationFailedException;
import eldevan.Connector;
import eldevan.ConnectorHost;
import eldevan.Filter;
import eldevan.Item;

/**
 * Runs connectors on the SSH test host (stubs/testhost/setup.sh) the way ConnectorHost does:
 * created from the platform's application definition, one operation, then closed. What a test
 * creates on the host is removed afterwards. The jobs that run alike on every platform are tested
 * here.
 */
abstract class HostTestSupport {

    static final String PASSWORD = "Sw0rd#fish1";

    private final String platform;
    private final List<String> users = new ArrayList<String>();
    private final List<String> groups = new ArrayList<String>();

    HostTestSupport(String platform) {
        this.platform = platform;
    }

    /** A connector for the object type, from config/PLATFORM.json with the given attributes changed. */
    Connector connector(String objectType, Map<String, Object> changed) {
        return connector(objectType, changed, null);
    }

    /** The same, with the named schema, when there is one, left out. */
    Connector connector(String objectType, Map<String, Object> changed, String droppedSchema) {
        try {
            File application = new File("config/" + platform + ".json");
            if (!changed.isEmpty() || droppedSchema != null) {
                ObjectMapper json = new ObjectMapper();
                ObjectNode root = (ObjectNode) json.readTree(application);
                ((ObjectNode) root.get("attributes")).setAll((ObjectNode) json.valueToTree(changed));
                if (droppedSchema != null) {
                    ((ObjectNode) root.get("schemas")).remove(droppedSchema);
                }
                application = File.createTempFile("application", ".json");
                application.deleteOnExit();
                json.writeValue(application, root);
            }
            return ConnectorHost.createConnector(application, objectType);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One operation on a new connector, closed afterwards, as the host runs it. */
    <T> T run(String objectType, Function<Connector, T> operation) {
        return run(objectType, Map.of(), operation);
    }

    <T> T run(String objectType, Map<String, Object> changed, Function<Connector, T> operation) {
        Connector connector = connector(objectType, changed);
        try {
            return operation.apply(connector);
        } finally {
            connector.close();
        }
    }

    static List<Item> items(Connector connector, String... words) {
        return ConnectorHost.toItems(connector, Arrays.asList(words));
    }

    static Map<String, Object> options(String... words) {
        return ConnectorHost.toOptions(Arrays.asList(words));
    }

    static Map<String, Object> find(Iterator<Map<String, Object>> objects, String key, String name) {
        while (objects.hasNext()) {
            Map<String, Object> object = objects.next();
            if (name.equals(object.get(key))) {
                return object;
            }
        }
        return null;
    }

    static Set<Object> set(Object value) {
        return value instanceof List ? new HashSet<Object>((List<?>) value) : Set.of(value);
    }

    /** Runs a shell command on the test host, which is this machine; returns its output. */
    static String sh(String command) {
        try {
            Process process = new ProcessBuilder("bash", "-c", command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            return output.trim();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the password logs the user in over SSH. */
    static boolean sshLogin(String user, String password) {
        try {
            Session session = new JSch().getSession(user, "127.0.0.1", 2222);
            session.setPassword(password);
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect(15000);
            session.disconnect();
            return true;
        } catch (JSchException e) {
            return false;
        }
    }

    /** Names an account that the test creates, so that it is removed afterwards. */
    String newUser(String name) {
        users.add(name);
        return name;
    }

    String newGroup(String name) {
        groups.add(name);
        return name;
    }

    /** An account made on the host directly, with PASSWORD. */
    String user(String name) {
        sh("useradd -m -s /bin/bash " + newUser(name) + " && echo '" + name + ":" + PASSWORD + "' | chpasswd");
        return name;
    }

    String group(String name) {
        sh("groupadd " + newGroup(name));
        return name;
    }

    /** An account made on the host the platform's way, with PASSWORD. */
    abstract String account(String name);

    @Test
    void testConnection() {
        run("account", c -> { c.testConnection(); return null; });
    }

    @Test
    void authenticate() {
        String name = account("hostauth");
        assertEquals(name, run("account", c -> c.authenticate(name, PASSWORD)).get("username"));
        assertThrows(AuthenticationFailedException.class, () -> run("account", c -> c.authenticate(name, "wrong")));
    }

    @Test
    void deleteAccount() {
        String name = account("hostdelete");
        // AIX's defaults name the option removehome
        run("account", c -> c.delete(name, options(("aix".equals(platform) ? "removehome" : "removeHome") + "=true")));
        assertEquals("", sh("getent passwd " + name));
        assertFalse(new File("/home/" + name).exists());
    }

    /** Aggregating groups needs no account schema, and a second aggregation on the connector reads them afresh. */
    @Test
    void aggregateGroupsAgainWithoutAccountSchema() {
        Connector connector = connector("group", Map.of(), "account");
        try {
            for (Iterator<Map<String, Object>> groups = connector.iterate(new Filter()); groups.hasNext();) {
                groups.next();
            }
            assertTrue(connector.iterate(new Filter()).hasNext());
        } finally {
            connector.close();
        }
    }

    @Test
    void deleteGroup() {
        String name = group("hostdgrp");
        run("group", c -> c.delete(name, options()));
        assertEquals("", sh("getent group " + name));
    }

    @AfterEach
    void removeCreated() {
        for (String user : users) {
            sh("userdel -r -f " + user + "; faillock --user " + user + " --reset");
        }
        for (String group : groups) {
            sh("groupdel " + group);
        }
    }
}
