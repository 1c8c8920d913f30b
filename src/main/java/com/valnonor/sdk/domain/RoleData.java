/*
 * Public string fields for role, server, game and user identifiers; nothing here validates them.
 */
package com.valnonor.sdk.domain;

/**
 * 上报的角色信息
 */
public class RoleData {
    public String roleid;
    public String roleName;
    public String roleLevel;
    public String serverid;
    public String servername;
    public String gid;
    public String trname;
    public String username;
}
