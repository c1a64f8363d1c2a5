/*
 * Runs the same jobs for SolarisConnector against Solaris-style commands installed on the test
 * host, through the shared run helper with config/solaris.json. Accounts are made with that
 * directory's useradd so that they carry roles, authorizations, profiles and lock_after_retries.
 * Attribute names differ from Linux, for example groupname, pwdmaxage and create_home_dir. The
 * last two tests call getAccountStatus directly, covering retry locking, the expire day and the
 * password tokens that mark an account disabled. The retry-locking checks first need
 * testConnection and getSystemInformation on the same connector.
 */
package eldevan.connector.unix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import eldevan.Filter;
import eldevan.ObjectNotFoundException;
import eldevan.Result;

/**
 * One test per job of ../shared/jobs.md for SolarisConnector on the Solaris stand-in of the test
 * host, then getAccountStatus's rules and the disable tokens.
 */
class SolarisConnectorTest extends HostTestSupport {

    /**
     * The directory whose useradd solarisUser runs.
     */
    private static final String SOLARIS = "/opt/connector-standins/solaris/";

    SolarisConnectorTest() {
        // The platform name selects config/solaris.json.
        super("solaris");
    }

    @Override
    String account(String name) {
        return solarisUser(name);
    }

    /** An account made through the stand-in's useradd, with PASSWORD. */
    String solarisUser(String name, String... options) {
        // The options are joined with spaces between -m and the name, and the password is then set
        // with the host's chpasswd.
        sh(SOLARIS + "useradd -m " + String.join(" ", options) + " " + newUser(name) + " && echo '" + name + ":" + PASSWORD + "' | chpasswd");
        return name;
    }

    @Test
    void aggregateAccounts() {
        // -R gives two roles and -K a key=value attribute, which aggregation reports as its bare
        // value yes.
        String name = solarisUser("slaggr", "-G opsteam -R oper,audit -K lock_after_retries=yes");
        Map<String, Object> account = run("account", c -> find(c.iterate(new Filter()), "username", name));
        assertEquals(Set.of(name, "opsteam"), set(account.get("groups")));
        // Roles come back as a list in the order given, so order is compared too.
        assertEquals(List.of("oper", "audit"), account.get("roles"));
        assertEquals("yes", account.get("lock_after_retries"));
        // The never-logged-in text differs from Linux and ends with a period.
        assertEquals("Never logged in.", account.get("lastLogin"));
        assertEquals(false, account.get("*disabled*"));
        assertEquals(false, account.get("*locked*"));
        Map<String, Object> ops = run("account", c -> find(c.iterate(new Filter()), "username", "opsuser"));
        assertEquals(Set.of("/usr/bin/id", "/usr/bin/uptime", "/usr/bin/df"), set(ops.get("sudoCommands")));
    }

    @Test
    void aggregateGroups() {
        // Groups are keyed by groupname here, not name as on Linux.
        Map<String, Object> group = run("group", c -> find(c.iterate(new Filter()), "groupname", "opsteam"));
        assertEquals("opsuser", group.get("memberlist"));
        assertEquals(List.of("/usr/bin/who"), group.get("sudoCommands"));
    }

    @Test
    void readAccount() {
        // -A gives an authorization and -P a profile, whose quotes keep its spaces in one value.
        String name = solarisUser("slread", "-A solaris.admin.usermgr.read -P 'Basic Solaris User'");
        Map<String, Object> account = run("account", c -> c.read(name));
        assertEquals(name, account.get("username"));
        assertEquals(List.of("solaris.admin.usermgr.read"), account.get("auths"));
        assertEquals(List.of("Basic Solaris User"), account.get("profiles"));
        assertEquals("Never logged in.", account.get("lastLogin"));
        Object adminLogin = run("account", c -> c.read("soladm")).get("lastLogin");
        // This last-login format has no year: weekday, month, a space-padded day, then the time.
        assertTrue(String.valueOf(adminLogin).matches("\\w{3} \\w{3} +\\d+ \\d\\d:\\d\\d:\\d\\d"), String.valueOf(adminLogin));
        assertThrows(ObjectNotFoundException.class, () -> run("account", c -> c.read("slnosuchuser")));
    }

    @Test
    void readGroup() {
        String name = group("slrgrp");
        Map<String, Object> group = run("group", c -> c.read(name));
        assertEquals(name, group.get("groupname"));
        assertEquals(sh("getent group " + name + " | cut -d: -f3"), group.get("groupid"));
        assertThrows(ObjectNotFoundException.class, () -> run("group", c -> c.read("slnosuchgroup")));
    }

    @Test
    void createAccount() {
        String name = newUser("slcreate");
        // The lock_after_retries item holds key=value, yet the result reports only yes.
        Result result = run("account", c -> c.create(name, items(c, "create_home_dir=true", "comment=Build Agent",
                "roles=oper", "lock_after_retries=lock_after_retries=yes", "*password*=" + PASSWORD, "pwdmaxage=90", "pwdwarn=5")));
        assertEquals(List.of(), result.getMessages());
        assertEquals("Build Agent", result.getObject().get("comment"));
        assertEquals(List.of("oper"), result.getObject().get("roles"));
        assertEquals("yes", result.getObject().get("lock_after_retries"));
        assertEquals("90", result.getObject().get("pwdmaxage"));
        assertEquals("5", result.getObject().get("pwdwarn"));
        assertTrue(sshLogin(name, PASSWORD));
    }

    @Test
    void createGroup() {
        String name = newGroup("slcgrp");
        run("group", c -> c.create(name, items(c, "groupid=4714")));
        assertEquals(name + ":x:4714:", sh("getent group " + name));
    }

    @Test
    void updateAccount() {
        String name = solarisUser("slupdate", "-R oper,audit");
        // roles+= adds backup to the two existing roles, and groups+= adds opsteam in the same
        // update.
        run("account", c -> c.update(name, items(c, "comment=Changed", "roles+=backup", "groups+=opsteam", "pwdmaxage=60")));
        Map<String, Object> account = run("account", c -> c.read(name));
        assertEquals("Changed", account.get("comment"));
        assertEquals("60", account.get("pwdmaxage"));
        assertEquals(Set.of("oper", "audit", "backup"), set(account.get("roles")));
        assertEquals(Set.of(name, "opsteam"), set(account.get("groups")));

        // roles-= removes oper alone.
        run("account", c -> c.update(name, items(c, "roles-=oper")));
        assertEquals(Set.of("audit", "backup"), set(run("account", c -> c.read(name)).get("roles")));

        String file = "/home/" + name + "/report";
        sh("touch " + file + " && chmod 770 " + file);
        // Only read comes off the owner bits: 770 becomes -wx for the owner, with the group
        // untouched.
        run("account", c -> c.update(name, items(c, file + "@*permissions*=read")));
        assertEquals("-wxrwx---", sh("stat -c %A " + file).substring(1));
    }

    @Test
    void updateGroup() {
        String name = group("slugrp");
        String opsteamId = sh("getent group opsteam | cut -d: -f3");
        // As on Linux, dupgid lets the group share opsteam's gid.
        run("group", c -> c.update(name, items(c, "groupid=" + opsteamId, "dupgid=true")));
        assertEquals(opsteamId, sh("getent group " + name + " | cut -d: -f3"));
        String renamed = newGroup("slugrp2");
        run("group", c -> c.update(name, items(c, "newgroupname=" + renamed)));
        assertEquals(renamed, sh("getent group " + renamed + " | cut -d: -f1"));
    }

    @Test
    void enableAccount() {
        String name = solarisUser("slenable");
        sh("passwd -l " + name);
        run("account", c -> c.enable(name, options()));
        assertEquals(false, run("account", c -> c.read(name)).get("*disabled*"));
        assertTrue(sshLogin(name, PASSWORD));
    }

    @Test
    void disableAccount() {
        String name = solarisUser("sldisable");
        run("account", c -> c.disable(name, options()));
        // Only the connector's view is checked here, not an SSH login.
        assertEquals(true, run("account", c -> c.read(name)).get("*disabled*"));
    }

    @Test
    void unlockAccount() {
        String name = solarisUser("slunlock");
        // Unlocking an account that isn't locked must still give no messages.
        assertEquals(List.of(), run("account", c -> c.unlock(name, options())).getMessages());
    }

    @Test
    void setPassword() {
        String name = solarisUser("slpasswd");
        run("account", c -> c.setPassword(name, "N3w#Passw0rd", null, null, options()));
        assertTrue(sshLogin(name, "N3w#Passw0rd"));
        run("account", c -> c.setPassword(name, "Th1rd#Passw0rd", "N3w#Passw0rd", null, options()));
        assertTrue(sshLogin(name, "Th1rd#Passw0rd"));
        run("account", c -> c.setPassword(name, "F0urth#Passw0rd", null, null, options("preExpire=true")));
        // preExpire=true puts 0 in the third shadow field, the date of the last change.
        assertEquals("0", sh("getent shadow " + name + " | cut -d: -f3"));
    }

    /**
     * A minimal shadow entry for getAccountStatus in a HashMap, so that a test can add expire
     * afterwards.
     */
    static Map<String, String> shadow(String password, String failedRetries) {
        Map<String, String> shadow = new HashMap<String, String>();
        shadow.put("password", password);
        shadow.put("failedretries", failedRetries);
        return shadow;
    }

    static Map<String, Object> lockAfterRetries(String value) {
        // A one-value list under lock_after_retries, the user attribute getAccountStatus takes.
        return Map.of("lock_after_retries", new ArrayList<String>(List.of(value)));
    }

    /**
     * Locked when retry locking is in effect (the user's lock_after_retries, else policy.conf's
     * LOCK_AFTER_RETRIES) and the failed retries (the low four bits) reach RETRIES, or when the
     * expire day is set and has been reached.
     */
    @Test
    void lockRules() {
        String policy = "/etc/security/policy.conf";
        SolarisConnector connector = (SolarisConnector) connector("account", Map.of());
        try {
            // testConnection opens the session that getSystemInformation needs to read the retry
            // limit, the policy setting and the remote date.
            connector.testConnection();
            connector.getSystemInformation();
            // The host allows 5 retries and has retry locking off in policy.conf, so only a user's
            // yes turns it on.
            assertEquals(5, connector.allowedRetries);
            assertFalse(connector.ifLoginRetrySystem);
            // Five failures reach the limit of 5.
            assertTrue(connector.getAccountStatus(shadow("x", "5"), lockAfterRetries("yes"), "u").getLockStatus());
            // 21 is 10101 in binary; its low four bits are 0101, which is 5, so it locks.
            assertTrue(connector.getAccountStatus(shadow("x", "21"), lockAfterRetries("yes"), "u").getLockStatus());
            // Four failures stay below 5.
            assertFalse(connector.getAccountStatus(shadow("x", "4"), lockAfterRetries("yes"), "u").getLockStatus());
            // With no user attribute and the policy off, even 5 failures don't lock.
            assertFalse(connector.getAccountStatus(shadow("x", "5"), null, "u").getLockStatus());
            Map<String, String> expiring = shadow("x", "");
            // An empty expire means no expiry.
            expiring.put("expire", "");
            assertFalse(connector.getAccountStatus(expiring, null, "u").getLockStatus());
            // expire is compared with currentRemoteDate in the same unit: one more is not yet
            // reached.
            expiring.put("expire", String.valueOf(connector.currentRemoteDate + 1));
            assertFalse(connector.getAccountStatus(expiring, null, "u").getLockStatus());
            expiring.put("expire", String.valueOf(connector.currentRemoteDate - 1));
            // One less than the current date has been reached, so the account locks.
            assertTrue(connector.getAccountStatus(expiring, null, "u").getLockStatus());

            // a line printed before the date, as a login banner is
            assertEquals(connector.currentRemoteDate, this.<Long>run("account", Map.of("get.RemoteDate", "echo Welcome; date '+%m/%d/%Y %H:%M:%S'"), c -> {
                // get.RemoteDate replaces the date command with one that prints a line first, and
                // the parse must still give the same date.
                c.testConnection();
                ((SolarisConnector) c).getSystemInformation();
                return ((SolarisConnector) c).currentRemoteDate;
            }));

            // With the policy switched on and the system information read again, 5 failures lock
            // without a user attribute.
            sh("sed -i 's/^LOCK_AFTER_RETRIES=NO$/LOCK_AFTER_RETRIES=YES/' " + policy);
            connector.getSystemInformation();
            assertTrue(connector.getAccountStatus(shadow("x", "5"), null, "u").getLockStatus());
            // A user's no still turns retry locking off against the policy's YES.
            assertFalse(connector.getAccountStatus(shadow("x", "5"), lockAfterRetries("no"), "u").getLockStatus());
        } finally {
            // The policy file is restored in finally so that later tests see retry locking off
            // even after a failed assertion.
            sh("sed -i 's/^LOCK_AFTER_RETRIES=YES$/LOCK_AFTER_RETRIES=NO/' " + policy);
            connector.close();
        }
    }

    /** Disabled when the shadow password starts with a lock token: *LK* or *AL*, else the configured ones. */
    @Test
    void disableTokens() {
        Map<String, Object> noTokens = new HashMap<String, Object>();
        // Map.of rejects null values, so a HashMap is used to give the tokens attribute null,
        // which leaves the default tokens.
        noTokens.put("get.accountDisableStatusLockTokens", null);
        SolarisConnector byDefault = (SolarisConnector) connector("account", noTokens);
        // The token is matched as a prefix, so *LK* followed by a hash counts.
        assertTrue(byDefault.getAccountStatus(shadow("*LK*$6$x", ""), null, "u").getDisableStatus());
        assertTrue(byDefault.getAccountStatus(shadow("*AL*", ""), null, "u").getDisableStatus());
        // ! is not one of the default tokens.
        assertFalse(byDefault.getAccountStatus(shadow("!$6$x", ""), null, "u").getDisableStatus());
        // The configured list is split at commas with spaces dropped, and it replaces the
        // defaults, so *AL* no longer counts.
        SolarisConnector configured = (SolarisConnector) connector("account", Map.of("get.accountDisableStatusLockTokens", "*LK*, !"));
        assertTrue(configured.getAccountStatus(shadow("!$6$x", ""), null, "u").getDisableStatus());
        assertFalse(configured.getAccountStatus(shadow("*AL*", ""), null, "u").getDisableStatus());
    }
}
