/*
 * Plain holder that pairs a security level's ID string with its display name; the constructor sets
 * both and setters can change them.
 */
package com.talrevo.securitycleared;

public class SecurityLevel {
	private String c_StrLevelID;
	private String c_StrLevelName;
	
	
	public SecurityLevel(String LevelID, String LevelName) {
		this.c_StrLevelID  = LevelID;
		this.c_StrLevelName = LevelName;
	}
			
	
	public String getLevelID() {
		return c_StrLevelID;
	}
	
	public void setLevelID(String value) {
		this.c_StrLevelID = value;
	}
	
	public String getLevelName() {
		return c_StrLevelName;
	}
	
	public void setLevelName(String value) {
		this.c_StrLevelName = value;
	}
	
}
