/*
 * Tests the AIX account and group operations against a test host. Each test prepares accounts or
 * groups through the HostTestSupport helpers and shell commands sent with sh, then runs an
 * operation through run with the object type "account" or "group". It checks the returned map, or
 * reads the host's state back with getent, stat or pwdadm.
 */
package eldevan.connector.unix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import eldevan.Filter;
import eldevan.ObjectNotFoundException;
import eldevan.Result;

/**
 * One test per job of ../shared/jobs.md for AIXConnector on the AIX stand-in of the test host,
 * then the lock that AIX computes and the ADMCHG flag after a password reset.
 */
class AIXConnectorTest extends HostTestSupport {

    /**
     * Directory prefixed to the mkuser, chuser and pwdadm calls below.
     */
    private static final String AIX = "/opt/connector-standins/aix/";

    AIXConnectorTest() {
        super("aix");
    }

    /**
     * Any account that is requested through account is made with mkuser and given PASSWORD, as
     * aixUser does.
     */
    @Override
    String account(String name) {
        return aixUser(name);
    }

    /** An account made through the stand-in's mkuser, with PASSWORD. */
    String aixUser(String name, String... attributes) {
        // mkuser takes the attribute=value words before the user name, and chpasswd runs only when
        // mkuser succeeds, because of &&.
        sh(AIX + "mkuser " + String.join(" ", attributes) + " " + newUser(name) + " && echo '" + name + ":" + PASSWORD + "' | chpasswd");
        return name;
    }

    static String flags(String name) {
        // Prints only the value after ' = ' on pwdadm's flags line, such as ADMIN,ADMCHG, for
        // direct comparison in passwordResetClearsAdmchg.
        return sh(AIX + "pwdadm -q " + name + " | awk -F' = ' '/flags/ { print $2 }'");
    }

    @Test
    void aggregateAccounts() {
        String name = aixUser("axaggr", "groups=opsteam", "gecos='Build Agent'");
        // Finds the account among all iterated accounts by username. opsuser is not made here, so
        // it must already exist on the host with sudo rules for three commands.
        Map<String, Object> account = run("account", c -> find(c.iterate(new Filter()), "username", name));
        // The groups hold the account's own name plus opsteam and are compared as a set, so their
        // order does not matter.
        assertEquals(Set.of(name, "opsteam"), set(account.get("groups")));
        assertEquals("Build Agent", account.get("gecos"));
        assertEquals(false, account.get("*disabled*"));
        assertEquals(false, account.get("*locked*"));
        assertNotNull(account.get("lastPasswordUpdated"));
        Map<String, Object> ops = run("account", c -> find(c.iterate(new Filter()), "username", "opsuser"));
        assertEquals(Set.of("/usr/bin/id", "/usr/bin/uptime", "/usr/bin/df"), set(ops.get("sudoCommands")));
    }

    @Test
    void aggregateGroups() {
        Map<String, Object> group = run("group", c -> find(c.iterate(new Filter()), "name", "opsteam"));
        // With one member, users comes back as a plain string rather than a list.
        assertEquals("opsuser", group.get("users"));
        // Here the group's sudoCommands is compared as a list, while the account's sudoCommands
        // above goes through set.
        assertEquals(List.of("/usr/bin/who"), group.get("sudoCommands"));
    }

    @Test
    void readAccount() {
        String name = aixUser("axread", "shell=/bin/sh");
        Map<String, Object> account = run("account", c -> c.read(name));
        assertEquals(name, account.get("username"));
        assertEquals("/bin/sh", account.get("shell"));
        // The shadow file's third field counts days since the Unix epoch; for example, 19000 days
        // × 86400000 ms gives 1641600000000 ms, whose Date.toString must match the value that was
        // read.
        assertEquals(new java.util.Date(Long.parseLong(sh("getent shadow " + name + " | cut -d: -f3")) * 86400000L).toString(),
                account.get("lastPasswordUpdated"));
        // A missing account must surface as ObjectNotFoundException.
        assertThrows(ObjectNotFoundException.class, () -> run("account", c -> c.read("axnosuchuser")));
    }

    @Test
    void readGroup() {
        String name = group("axrgrp");
        // gpasswd -M replaces the member list, so opsuser is the only member.
        sh("gpasswd -M opsuser " + name);
        Map<String, Object> group = run("group", c -> c.read(name));
        assertEquals(name, group.get("name"));
        assertEquals("opsuser", group.get("users"));
        assertThrows(ObjectNotFoundException.class, () -> run("group", c -> c.read("axnosuchgroup")));
    }

    @Test
    void createAccount() {
        String name = newUser("axcreate");
        // Only the SSH login below checks the password, not the returned object.
        Result result = run("account", c -> c.create(name, items(c, "gecos=Build Agent", "groups=opsteam",
                "loginretries=3", "*password*=" + PASSWORD)));
        // An empty message list means the create reported nothing.
        assertEquals(List.of(), result.getMessages());
        assertEquals("Build Agent", result.getObject().get("gecos"));
        // loginretries comes back as the string "3", not as a number.
        assertEquals("3", result.getObject().get("loginretries"));
        assertTrue(sshLogin(name, PASSWORD));
    }

    @Test
    void createGroup() {
        String name = newGroup("axcgrp");
        run("group", c -> c.create(name, items(c, "id=4712", "users=opsuser")));
        // getent prints name:x:gid:members, so this one line checks both the id and the member.
        assertEquals(name + ":x:4712:opsuser", sh("getent group " + name));
    }

    @Test
    void updateAccount() {
        String name = aixUser("axupdate");
        String other = group("axupgrp");
        // groups+= adds the comma-separated groups to the current ones, and groups-= below takes
        // one away again.
        run("account", c -> c.update(name, items(c, "gecos=Changed", "groups+=opsteam," + other)));
        Map<String, Object> account = run("account", c -> c.read(name));
        assertEquals("Changed", account.get("gecos"));
        assertEquals(Set.of(name, "opsteam", other), set(account.get("groups")));

        run("account", c -> c.update(name, items(c, "groups-=opsteam")));
        assertEquals(Set.of(name, other), set(run("account", c -> c.read(name)).get("groups")));

        String file = "/home/" + name + "/report";
        sh("touch " + file + " && chmod 770 " + file);
        // The item named file@*permissions* with value execute takes away execute: from 770, which
        // is rwxrwx---, only the owner's x goes, which gives rw-rwx---. substring(1) drops the
        // file-type character.
        run("account", c -> c.update(name, items(c, file + "@*permissions*=execute")));
        assertEquals("rw-rwx---", sh("stat -c %A " + file).substring(1));
    }

    @Test
    void updateGroup() {
        String name = group("axugrp");
        run("group", c -> c.update(name, items(c, "id=4713", "users=opsuser")));
        assertEquals(name + ":x:4713:opsuser", sh("getent group " + name));
        String member = aixUser("axmember");
        // users= set opsuser as the member and users+= adds another, so both must be present
        // afterwards.
        run("group", c -> c.update(name, items(c, "users+=" + member)));
        assertEquals(Set.of("opsuser", member), set(run("group", c -> c.read(name)).get("users")));
    }

    @Test
    void enableAccount() {
        // account_locked=true gives enable something to clear, as the *disabled* check that
        // follows shows.
        String name = aixUser("axenable", "account_locked=true");
        run("account", c -> c.enable(name, options()));
        assertEquals(false, run("account", c -> c.read(name)).get("*disabled*"));
    }

    @Test
    void disableAccount() {
        String name = aixUser("axdisable");
        run("account", c -> c.disable(name, options()));
        assertEquals(true, run("account", c -> c.read(name)).get("*disabled*"));
    }

    @Test
    void unlockAccount() {
        String name = aixUser("axunlock", "loginretries=3");
        // Three wrong logins reach loginretries=3, so *locked* becomes true; unlock must clear it
        // and let PASSWORD log in again.
        for (int i = 0; i < 3; i++) {
            assertFalse(sshLogin(name, "wrong"));
        }
        assertEquals(true, run("account", c -> c.read(name)).get("*locked*"));
        run("account", c -> c.unlock(name, options()));
        assertEquals(false, run("account", c -> c.read(name)).get("*locked*"));
        assertTrue(sshLogin(name, PASSWORD));
    }

    @Test
    void setPassword() {
        String name = aixUser("axpasswd");
        // The first call passes null for the current password; the second passes the password that
        // was set just before.
        run("account", c -> c.setPassword(name, "N3w#Passw0rd", null, null, options()));
        assertTrue(sshLogin(name, "N3w#Passw0rd"));
        run("account", c -> c.setPassword(name, "Th1rd#Passw0rd", "N3w#Passw0rd", null, options()));
        assertTrue(sshLogin(name, "Th1rd#Passw0rd"));
    }

    /** *locked* from loginretries and unsuccessful_login_count: none with 0 retries, else at the limit. */
    @Test
    void lockFromRetriesAndFailedLogins() {
        // With loginretries=0, two failures leave *locked* false. Raising the limit to 3 keeps it
        // false with 2 failures, and lowering it to 2 makes the count reach the limit.
        String name = aixUser("axretries", "loginretries=0");
        for (int i = 0; i < 2; i++) {
            assertFalse(sshLogin(name, "wrong"));
        }
        assertEquals(false, run("account", c -> c.read(name)).get("*locked*"));
        sh(AIX + "chuser loginretries=3 " + name);
        assertEquals(false, run("account", c -> c.read(name)).get("*locked*"));
        sh(AIX + "chuser loginretries=2 " + name);
        assertEquals(true, run("account", c -> c.read(name)).get("*locked*"));
    }

    /** A reset sets ADMCHG (as AIX does); the connector clears it and keeps the other flags. */
    @Test
    void passwordResetClearsAdmchg() {
        String name = aixUser("axadmchg");
        run("account", c -> c.setPassword(name, "N3w#Passw0rd", null, null, options()));
        // After a plain reset, no flags remain.
        assertEquals("", flags(name));
        sh(AIX + "pwdadm -f ADMIN " + name);
        run("account", c -> c.setPassword(name, "Th1rd#Passw0rd", null, null, options()));
        // ADMIN, set by pwdadm -f, survives the reset while ADMCHG is still cleared.
        assertEquals("ADMIN", flags(name));
        run("account", c -> c.setPassword(name, "F0urth#Passw0rd", null, null, options("preExpire=true")));
        // With preExpire=true, ADMCHG is kept and follows ADMIN.
        assertEquals("ADMIN,ADMCHG", flags(name));
    }
}
