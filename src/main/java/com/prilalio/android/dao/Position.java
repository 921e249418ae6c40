package com.prilalio.android.dao;

public class Position extends NamedDao {

	/**
	 * Stands for "no position": its null id leaves position_id out of registration requests.
	 */
	public static final Position NULLABLE = new Position(null, "");

	/**
	 * Leaves id at 0, the NamedDao default for a record not yet on the server.
	 */
	public Position() {}

	private Position(Integer id, String name) {
		this.id = id;
		this.name = name;
	}
}
