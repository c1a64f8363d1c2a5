/*
 * Exercises LinuxConnector against the live test host, one test per job, mostly through the base
 * class's run helper, so each operation gets its own connector that is closed afterwards. Tests
 * set up state with shell commands, act through the connector, then check the result through the
 * connector's read or iterate and directly on the host with getent, stat or an SSH login. The
 * cleanup after each test removes only names passed through user, group, newUser and newGroup. A
 * test that creates an account through the connector must therefore register the name with newUser
 * first. The last tests cover connection failures, the raw SSH shell and password prompts that
 * don't match the host's passwd.
 */
package eldevan.connector.unix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import eldevan.AuthenticationFailedException;
import eldevan.ConnectionFailedException;
import eldevan.Connector;
import eldevan.ConnectorException;
import eldevan.Filter;
import eldevan.ObjectNotFoundException;
import eldevan.Result;

/**
 * One test per job of ../shared/jobs.md for LinuxConnector on the test host, then the error paths
 * the jobs rest on and the SSH shell's own.
 */
class LinuxConnectorTest extends HostTestSupport {

    /**
     * The platform name selects config/linux.json as the application definition.
     */
    LinuxConnectorTest() {
        super("linux");
    }

    @Override
    String account(String name) {
        // The shared base tests get their accounts from the host's own useradd and chpasswd.
        return user(name);
    }

    @Test
    void aggregateAccounts() {
        String name = user("lxaggr");
        // Adds a supplementary group, so the aggregated groups hold the user's own group and
        // opsteam.
        sh("usermod -aG opsteam " + name);
        Map<String, Object> account = run("account", c -> find(c.iterate(new Filter()), "username", name));
        // set wraps a single value or turns a list into a set, so the check ignores order and
        // whether one or many groups came back.
        assertEquals(Set.of(name, "opsteam"), set(account.get("groups")));
        assertEquals("/home/" + name, account.get("home"));
        assertEquals(false, account.get("*disabled*"));
        assertEquals(false, account.get("*locked*"));
        assertEquals("**Never logged in**", account.get("lastLogin"));
        // opsuser is an account already set up on the test host with sudo rules.
        Map<String, Object> ops = run("account", c -> find(c.iterate(new Filter()), "username", "opsuser"));
        // the user's own line and the User_Alias line, whose Cmnd_Alias is resolved
        assertEquals(Set.of("/usr/bin/id", "/usr/bin/uptime", "/usr/bin/df"), set(ops.get("sudoCommands")));
    }

    @Test
    void aggregateGroups() {
        Map<String, Object> group = run("group", c -> find(c.iterate(new Filter()), "name", "opsteam"));
        // memberlist comes back as one string here, not a list.
        assertEquals("opsuser", group.get("memberlist"));
        assertEquals(List.of("/usr/bin/who"), group.get("sudoCommands"));
    }

    @Test
    void readAccount() {
        String name = user("lxread");
        Map<String, Object> account = run("account", c -> c.read(name));
        assertEquals(name, account.get("username"));
        // The primary group read back equals the user name, the group useradd made for it.
        assertEquals(name, account.get("primgrp"));
        assertEquals("/bin/bash", account.get("shell"));
        assertEquals("**Never logged in**", account.get("lastLogin"));
        // the admin's shell logins are in lastlog
        Object adminLogin = run("account", c -> c.read("linuxadm")).get("lastLogin");
        // Only the shape is checked, a weekday, a month and a four-digit year later on, because
        // the time varies.
        assertTrue(String.valueOf(adminLogin).matches("\\w{3} \\w{3} .*\\d{4}"), String.valueOf(adminLogin));
        // An unknown name raises ObjectNotFoundException rather than returning an empty map.
        assertThrows(ObjectNotFoundException.class, () -> run("account", c -> c.read("lxnosuchuser")));
    }

    @Test
    void readGroup() {
        String name = group("lxrgrp");
        Map<String, Object> group = run("group", c -> c.read(name));
        assertEquals(name, group.get("name"));
        // Compared as a string with the third field of the group line, the gid.
        assertEquals(sh("getent group " + name + " | cut -d: -f3"), group.get("id"));
        assertThrows(ObjectNotFoundException.class, () -> run("group", c -> c.read("lxnosuchgroup")));
    }

    @Test
    void createAccount() {
        // newUser only records the name for cleanup; the create below makes the account.
        String name = newUser("lxcreate");
        // items turns the name=value words into connector items through ConnectorHost.
        Result result = run("account", c -> c.create(name, items(c, "crthomedir=true", "shell=/bin/bash",
                "comment=Build Agent", "groups=opsteam", "*password*=" + PASSWORD, "pwdmax=90", "pwdwarn=5")));
        // No messages are expected: neither the aging values nor the password raise a warning.
        assertEquals(List.of(), result.getMessages());
        assertEquals("Build Agent", result.getObject().get("comment"));
        assertEquals(Set.of(name, "opsteam"), set(result.getObject().get("groups")));
        // Aging values come back as strings in the object the create reads back.
        assertEquals("90", result.getObject().get("pwdmax"));
        assertEquals("5", result.getObject().get("pwdwarn"));
        // The password itself is checked by an SSH login to the host on port 2222.
        assertTrue(sshLogin(name, PASSWORD));

        String skipped = newUser("lxcreate2");
        // With skipReadOnCreate the create returns no object, so the account is looked up on the
        // host instead.
        Result withoutRead = run("account", Map.of("skipReadOnCreate", true), c -> c.create(skipped, items(c, "crthomedir=true")));
        assertNull(withoutRead.getObject());
        assertEquals(skipped, sh("getent passwd " + skipped + " | cut -d: -f1"));
    }

    @Test
    void createGroup() {
        String name = newGroup("lxcgrp");
        run("group", c -> c.create(name, items(c, "groupid=4711")));
        // The group line must show the requested gid 4711 and an empty member list.
        assertEquals(name + ":x:4711:", sh("getent group " + name));
    }

    @Test
    void updateAccount() {
        String name = user("lxupdate");
        String other = group("lxupgrp");
        // groups+= adds to the existing groups; its value names two groups separated by a comma.
        run("account", c -> c.update(name, items(c, "comment=Changed", "groups+=opsteam,"  + other, "pwdmax=60")));
        Map<String, Object> account = run("account", c -> c.read(name));
        assertEquals("Changed", account.get("comment"));
        assertEquals("60", account.get("pwdmax"));
        assertEquals(Set.of(name, "opsteam", other), set(account.get("groups")));

        // groups-= removes opsteam alone, keeping the other added group and the user's own.
        run("account", c -> c.update(name, items(c, "groups-=opsteam")));
        assertEquals(Set.of(name, other), set(run("account", c -> c.read(name)).get("groups")));

        // a create before it on the same connector doesn't turn a failed aging command into a warning
        String created = newUser("lxupdate2");
        // Both calls share the one connector inside a single run, so whatever the create leaves
        // behind is in place for the update.
        assertThrows(ConnectorException.class, () -> run("account", c -> {
            c.create(created, items(c, "crthomedir=true"));
            return c.update(created, items(c, "pwdmax=never"));
        }));

        String file = "/home/" + name + "/report";
        sh("touch " + file + " && chmod 770 " + file);
        // The item name is path@*permissions*; for an account the listed rights come off the owner
        // bits, so 770 minus read and write leaves --x for the owner and rwx for the group.
        run("account", c -> c.update(name, items(c, file + "@*permissions*=read,write")));
        // substring(1) drops stat's file-type character, leaving the nine permission letters.
        assertEquals("--xrwx---", sh("stat -c %A " + file).substring(1));
    }

    @Test
    void updateGroup() {
        String name = group("lxugrp");
        String opsteamId = sh("getent group opsteam | cut -d: -f3");
        // dupgid=true lets the group take opsteam's gid, which is already in use.
        run("group", c -> c.update(name, items(c, "groupid=" + opsteamId, "dupgid=true")));
        assertEquals(opsteamId, sh("getent group " + name + " | cut -d: -f3"));

        String renamed = newGroup("lxugrp2");
        // The new name is registered for cleanup; groupdel on the old name then finds nothing, and
        // sh ignores the exit status.
        run("group", c -> c.update(name, items(c, "newgroupname=" + renamed)));
        assertEquals(renamed, sh("getent group " + renamed + " | cut -d: -f1"));

        // mktemp makes a file outside any home directory, which the test removes itself at the
        // end.
        String file = sh("mktemp");
        sh("chmod 775 " + file);
        run("group", c -> c.update(renamed, items(c, file + "@*permissions*=write,execute")));
        // For a group the rights come off the group bits: 775 minus write and execute leaves r--
        // for the group, with the owner and others unchanged.
        assertEquals("rwxr--r-x", sh("stat -c %A " + file).substring(1));
        sh("rm -f " + file);
    }

    @Test
    void enableAccount() {
        String name = user("lxenable");
        // passwd -l locks the password on the host; enable must undo that so the original password
        // logs in again.
        sh("passwd -l " + name);
        run("account", c -> c.enable(name, options()));
        assertEquals(false, run("account", c -> c.read(name)).get("*disabled*"));
        assertTrue(sshLogin(name, PASSWORD));
    }

    @Test
    void disableAccount() {
        String name = user("lxdisable");
        run("account", c -> c.disable(name, options()));
        assertEquals(true, run("account", c -> c.read(name)).get("*disabled*"));
        // Disabled is checked both in the connector's view and by a refused SSH login.
        assertFalse(sshLogin(name, PASSWORD));
        // ShadowDBFormat renames the shadow fields, and the read must still find the disabled
        // state under the name pwhash.
        List<String> renamedShadow = List.of("username", "pwhash", "pwdlastchg", "pwdmin", "pwdmax", "pwdwarn", "inactive", "expiration");
        assertEquals(true, run("account", Map.of("ShadowDBFormat", renamedShadow), c -> c.read(name)).get("*disabled*"));
    }

    @Test
    void unlockAccount() {
        String name = user("lxunlock");
        // After three wrong passwords the host refuses even the right one, as the next assertion
        // requires.
        for (int i = 0; i < 3; i++) {
            assertFalse(sshLogin(name, "wrong"));
        }
        assertFalse(sshLogin(name, PASSWORD));
        assertEquals(true, run("account", c -> c.read(name)).get("*locked*"));
        // Aggregation must report the lock the same way read does.
        assertEquals(true, run("account", c -> find(c.iterate(new Filter()), "username", name)).get("*locked*"));

        run("account", c -> c.unlock(name, options()));
        assertEquals(false, run("account", c -> c.read(name)).get("*locked*"));
        assertTrue(sshLogin(name, PASSWORD));
    }

    @Test
    void setPassword() {
        String name = user("lxpasswd");
        // The first call passes no current password, and the second passes the one just set.
        run("account", c -> c.setPassword(name, "N3w#Passw0rd", null, null, options()));
        assertTrue(sshLogin(name, "N3w#Passw0rd"));

        run("account", c -> c.setPassword(name, "Th1rd#Passw0rd", "N3w#Passw0rd", null, options()));
        assertTrue(sshLogin(name, "Th1rd#Passw0rd"));

        run("account", c -> c.setPassword(name, "F0urth#Passw0rd", null, null, options("preExpire=true")));
        // preExpire=true puts 0 in the third shadow field, the date of the last change.
        assertEquals("0", sh("getent shadow " + name + " | cut -d: -f3"));
    }

    @Test
    void supportedTypesAndFeatures() {
        Connector connector = connector("account", Map.of());
        // Exactly these two object types, in this order, and every Feature for groups.
        assertEquals(List.of("account", "group"), connector.getSupportedObjectTypes());
        assertEquals(Arrays.asList(Connector.Feature.values()), connector.getSupportedFeatures("group"));
    }

    @Test
    void testConnectionFailsClearly() {
        // A wrong port, an unreachable host and a wrong sudo password each map to their own
        // exception type, and the port message must name the port tried.
        ConnectorException port = assertThrows(ConnectionFailedException.class,
                () -> run("account", Map.of("SshPort", "2223"), c -> { c.testConnection(); return null; }));
        assertTrue(port.getMessage().contains("2223"), port.getMessage());
        assertThrows(ConnectionFailedException.class,
                () -> run("account", Map.of("host", "127.0.0.2"), c -> { c.testConnection(); return null; }));
        assertThrows(AuthenticationFailedException.class,
                () -> run("account", Map.of("SudoUserPassword", "wrong"), c -> { c.testConnection(); return null; }));
    }

    /** The SSH shell itself: exit status, sudo's prompt, a command that doesn't come back. */
    @Test
    void shell() {
        // sshWaitTime 3000 bounds how long a command may run; sleep 5 below exceeds it, and the
        // error must name the 3000.
        UnixConnector connector = (UnixConnector) connector("account", Map.of("sshWaitTime", "3000"));
        try {
            connector.testConnection();
            // testConnection opened this SshCommunicator, which the test drives directly.
            SshCommunicator shell = connector.m_objSshComm;
            shell.setCommand("id -u; ls /nonexistent");
            String output = shell.sshCommandExecute();
            // sudo asked for the admin's password in this new session: neither is in the output
            assertTrue(output.startsWith("0\r\n"), output);
            assertFalse(output.contains("[sudo]"), output);
            // ls on a missing path gives 2, the status of the last command on the line; asking
            // twice returns the same value, so reading it doesn't clear it.
            assertEquals("2", shell.getShellExecutionStatus());
            assertEquals("2", shell.getShellExecutionStatus());
            shell.setCommand("true");
            // A later command replaces the stored status.
            shell.sshCommandExecute();
            assertEquals("0", shell.getShellExecutionStatus());
            shell.setCommand("sleep 5");
            ConnectorException timeout = assertThrows(ConnectorException.class, shell::sshCommandExecute);
            assertTrue(timeout.getMessage().contains("3000"), timeout.getMessage());
        } finally {
            connector.close();
        }
    }

    /** Prompts that don't match the host's passwd: the non-interactive mode sets the password. */
    @Test
    void setPasswordFallsBackToNonInteractive() {
        String name = user("lxfallback");
        // PasswdPrompts maps a prompt text to the value to send; this prompt isn't what the host
        // prints, and sshWaitTime 2000 bounds the wait before the other mode is used.
        Map<String, Object> prompts = Map.of("PasswdPrompts", Map.of("1", Map.of("Enter new UNIX password:", "NewPassword")),
                "sshWaitTime", "2000");
        run("account", prompts, c -> c.setPassword(name, "N3w#Passw0rd", null, null, options()));
        assertTrue(sshLogin(name, "N3w#Passw0rd"));
        run("account", prompts, c -> c.setPassword(name, "Th1rd#Passw0rd", "N3w#Passw0rd", null, options()));
        assertTrue(sshLogin(name, "Th1rd#Passw0rd"));
    }
}
