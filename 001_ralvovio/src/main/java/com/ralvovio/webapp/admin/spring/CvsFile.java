/*
 * One row of a user import CSV file: username, name parts, e-mail, the password both as typed and
 * encoded, the hospital organisation code, the role names and supporting staff usernames (each a
 * '|'-separated column split into a list), and whether the account is enabled. Two rows are equal
 * when their usernames are equal, so a username repeated in the file is imported once.
 */
package com.ralvovio.webapp.admin.spring;

import java.util.List;
import java.util.Objects;

public class CvsFile
{
	private String username;
	private String prefix;
	private String forename;
	private String middlename;
	private String surname;
	private String suffix;
	private String email;
	private String plaintextPassword;
	private String encodedPassword;
	private String hospitalOrgCode;
	private List<String> rolesList;
	private List<String> supportingStaffs;
	/**
	 * A row without an enabled column imports an enabled account.
	 */
	private boolean enabled = true;

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public String getForename()
	{
		return forename;
	}

	public void setForename(String forename)
	{
		this.forename = forename;
	}

	public String getMiddlename()
	{
		return middlename;
	}

	public void setMiddlename(String middlename)
	{
		this.middlename = middlename;
	}

	public String getSurname()
	{
		return surname;
	}

	public void setSurname(String surname)
	{
		this.surname = surname;
	}

	public String getSuffix()
	{
		return suffix;
	}

	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPlaintextPassword()
	{
		return plaintextPassword;
	}

	public void setPlaintextPassword(String plaintextPassword)
	{
		this.plaintextPassword = plaintextPassword;
	}

	public String getEncodedPassword()
	{
		return encodedPassword;
	}

	public void setEncodedPassword(String encodedPassword)
	{
		this.encodedPassword = encodedPassword;
	}

	public String getHospitalOrgCode()
	{
		return hospitalOrgCode;
	}

	public void setHospitalOrgCode(String hospitalOrgCode)
	{
		this.hospitalOrgCode = hospitalOrgCode;
	}

	public List<String> getRolesList()
	{
		return rolesList;
	}

	public void setRolesList(List<String> rolesList)
	{
		this.rolesList = rolesList;
	}

	public List<String> getSupportingStaffs()
	{
		return supportingStaffs;
	}

	public void setSupportingStaffs(List<String> supportingStaffs)
	{
		this.supportingStaffs = supportingStaffs;
	}

	public boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof CvsFile))
		{
			return false;
		}
		return Objects.equals(username, ((CvsFile) obj).username);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(username);
	}
}
