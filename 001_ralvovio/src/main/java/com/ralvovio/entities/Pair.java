/*
 * One key/value item of a NamedList, stored in the pair table. NamedList owns the rows through
 * their namedList_id column and keeps their order in child_index, so a pair carries only its own
 * key (first), value (second) and an optional hospital code that limits the item to lists shown
 * for that hospital. The copy constructor copies these three strings but not the id, so a copy is
 * saved as a new row.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "pair")
public class Pair implements Serializable {

	private static final long serialVersionUID = -6204578316625330817L;

	private Integer id;
	private String first;
	private String second;
	private String filterHospitalCode;

	public Pair() {
	}

	public Pair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	public Pair(String first, String second, String filterHospitalCode) {
		this.first = first;
		this.second = second;
		this.filterHospitalCode = filterHospitalCode;
	}

	public Pair(Pair pair) {
		this.first = pair.getFirst();
		this.second = pair.getSecond();
		this.filterHospitalCode = pair.getFilterHospitalCode();
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "pair_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The key of the item.
	 */
	@Column(name = "pair_first", length = 1000)
	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	/**
	 * The value of the item, the text shown for the key.
	 */
	@Column(name = "pair_second", length = 4000)
	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	/**
	 * Null or empty for an item shown for every hospital.
	 */
	@Column(name = "pair_filterHospitalCode")
	public String getFilterHospitalCode() {
		return filterHospitalCode;
	}

	public void setFilterHospitalCode(String filterHospitalCode) {
		this.filterHospitalCode = filterHospitalCode;
	}
}
