package com.prilalio.android.dao;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Server record known by id and name (companies, positions). A new, user-typed record has id 0
 * until the server creates it; a null id means "none" (see Company.NULLABLE).
 */
public abstract class NamedDao implements Serializable {

	@SerializedName("id")
	public Integer id = 0;

	@SerializedName("name")
	public String name;

	public Integer getId() {
		return id;
	}

	/**
	 * Takes an int, so setId cannot bring back the null "none" id.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Shown by the autocomplete list, which also writes it back into the text field.
	 */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal records hash alike.
		return Objects.hashCode(id, name);
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		// Exact class match: a Company and a Position with the same id and name are not equal.
		if (object == null || getClass() != object.getClass()) return false;
		NamedDao other = (NamedDao) object;
		return Objects.equal(id, other.id) && Objects.equal(name, other.name);
	}
}
