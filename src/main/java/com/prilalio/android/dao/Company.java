package com.prilalio.android.dao;

public class Company extends NamedDao {

	/**
	 * Stands for "no company": its null id leaves company_id out of registration requests.
	 */
	public static final Company NULLABLE = new Company(null, "");

	/**
	 * Leaves id at 0, the NamedDao default for a record not yet on the server.
	 */
	public Company() {}

	private Company(Integer id, String name) {
		this.id = id;
		this.name = name;
	}
}
