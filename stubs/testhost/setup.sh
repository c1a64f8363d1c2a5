#!/usr/bin/env bash
# The UNIX server that the connector manages, for the tests and the README's examples: this
# machine's own OpenSSH server on 127.0.0.1 port 2222, with an admin login per platform. Linux is
# the host as it is (Debian); AIX and Solaris are stand-in command sets on the same host (see
# stubs/aix and stubs/solaris). Idempotent; run as root.
set -euo pipefail

here=$(cd "$(dirname "$0")" && pwd)
stubs=$(dirname "$here")
port=2222
sshd_config=/etc/ssh/sshd_config_connector
pidfile=/run/sshd_connector.pid

# --- packages -------------------------------------------------------------------------------
need=()
[ -x /usr/sbin/sshd ] || need+=(openssh-server)
command -v sudo >/dev/null || need+=(sudo)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends "${need[@]}"
fi

# --- logins -------------------------------------------------------------------------------------
# admin NAME PASSWORD [FOLDER]: a login with a password and sudo rights that ask for that password;
# with FOLDER, its login PATH and sudo's secure_path start with that folder of stand-in commands
admin() {
    id "$1" >/dev/null 2>&1 || useradd -m -s /bin/bash "$1"
    echo "$1:$2" | chpasswd
    {
        echo "$1 ALL=(ALL:ALL) ALL"
        [ -z "${3:-}" ] || echo "Defaults:$1 secure_path=\"$3:/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin\""
    } > "/tmp/connector-$1.sudoers"
    visudo -c -q -f "/tmp/connector-$1.sudoers"
    install -m 0440 "/tmp/connector-$1.sudoers" "/etc/sudoers.d/connector-$1"
    rm -f "/tmp/connector-$1.sudoers"
    if [ -n "${3:-}" ] && ! grep -qx "PATH=$3:\$PATH" "/home/$1/.profile"; then
        echo "PATH=$3:\$PATH" >> "/home/$1/.profile"
    fi
    faillock --user "$1" --reset
}
admin linuxadm 'Linux#Adm1n'

# AIX: the stand-in commands (stubs/aix), linked under each command's name, for aixadm alone
standins=/opt/connector-standins
install -d "$standins/aix"
install -m 0755 "$stubs/aix/aix-commands" "$standins/aix/aix-commands"
for command in lsuser mkuser chuser lsgroup mkgroup chgroup rmgroup pwdadm passwd; do
    ln -sfn aix-commands "$standins/aix/$command"
done
admin aixadm 'Aix#Adm1n' "$standins/aix"

# Solaris: the stand-in commands (stubs/solaris) for soladm alone, and the Solaris files that
# SolarisConnector reads
install -d "$standins/solaris"
install -m 0755 "$stubs/solaris/solaris-commands" "$standins/solaris/solaris-commands"
for command in groups dispuid finger passwd useradd usermod; do
    ln -sfn solaris-commands "$standins/solaris/$command"
done
admin soladm 'Sol#Adm1n' "$standins/solaris"
[ -f /etc/user_attr ] || cat > /etc/user_attr <<'EOF'
# Stand-in for Solaris's extended user attributes database, made by stubs/testhost/setup.sh
EOF
[ -f /etc/default/login ] || cat > /etc/default/login <<'EOF'
# Stand-in for Solaris's login defaults, made by stubs/testhost/setup.sh
RETRIES=5
EOF
[ -f /etc/security/policy.conf ] || cat > /etc/security/policy.conf <<'EOF'
# Stand-in for Solaris's security policy, made by stubs/testhost/setup.sh
LOCK_AFTER_RETRIES=NO
EOF

# --- sudoers of the test host, read for the sudoCommands attribute --------------------------------
getent group opsteam >/dev/null || groupadd opsteam
id opsuser >/dev/null 2>&1 || useradd -m -s /bin/bash -G opsteam opsuser
cat > /tmp/connector-test.sudoers <<'EOF'
User_Alias OPERATORS = opsuser
Cmnd_Alias VIEWCMDS = /usr/bin/uptime, /usr/bin/df
OPERATORS ALL = (root) NOPASSWD: VIEWCMDS
opsuser ALL = (root) /usr/bin/id
%opsteam ALL = (root) /usr/bin/who
EOF
visudo -c -q -f /tmp/connector-test.sudoers
install -m 0440 /tmp/connector-test.sudoers /etc/sudoers.d/connector-test
rm -f /tmp/connector-test.sudoers

# --- three failed SSH password logins lock an account (pam_faillock, sshd's stack only) ----------
if ! grep -q pam_faillock /etc/pam.d/sshd; then
    sed -i 's/^@include common-auth$/auth required pam_faillock.so preauth deny=3\
auth [success=1 default=ignore] pam_unix.so nullok\
auth [default=die] pam_faillock.so authfail deny=3\
auth sufficient pam_faillock.so authsucc deny=3\
auth requisite pam_deny.so/' /etc/pam.d/sshd
fi

# --- the SSH server ----------------------------------------------------------------------------
cat > "$sshd_config" <<EOF
Port $port
ListenAddress 127.0.0.1
PidFile $pidfile
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM yes
Subsystem sftp /usr/lib/openssh/sftp-server
EOF
ssh-keygen -A >/dev/null
mkdir -p /run/sshd
/usr/sbin/sshd -t -f "$sshd_config"
if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
    kill -HUP "$(cat "$pidfile")"
    sleep 1
else
    /usr/sbin/sshd -f "$sshd_config"
fi
for _ in $(seq 1 100); do
    if (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
        echo "test host: sshd answers on 127.0.0.1 port $port"
        exit 0
    fi
    sleep 0.1
done
echo "test host: sshd does not answer on 127.0.0.1 port $port" >&2
exit 1
