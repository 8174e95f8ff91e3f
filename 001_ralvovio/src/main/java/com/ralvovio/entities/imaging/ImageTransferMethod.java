/*
 * Maps one row of IMAGE_TRANSFER_METHOD per transfer method, identified by a unique code, with an
 * optional interface name, description and hour limit. The annotations sit on the getters, so the
 * provider uses property access and reads and writes state through the getter and setter pairs.
 * Any new persistent field therefore needs a matching getter and setter, and a helper getter that
 * should not be stored needs @Transient. The database identity column assigns the key.
 */
package com.ralvovio.entities.imaging;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "IMAGE_TRANSFER_METHOD")
public class ImageTransferMethod implements Serializable{
	
	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 4042395082647226746L;

	/**
	 * Stays null until the entity is persisted, when the identity column supplies the value, so
	 * new instances should leave it unset.
	 */
	private Integer id;
	
	private String imgTransCode;
	
	private String imageTransferInterface;
	
	private String description;
	
	private Integer maxHours;

	/**
	 * Konstruktor
	 */
	public ImageTransferMethod() {
		super();
	}


	
	/**
	 * Konstruktor
	 * @param imgTransCode
	 */
	public ImageTransferMethod(String imgTransCode) {
		super();
		this.imgTransCode = imgTransCode;
	}


	/**
	 * Konstruktor
	 * @param imgTransCode
	 * @param imageTransferInterface
	 * @param description
	 * @param maxHours
	 */
	public ImageTransferMethod(String imgTransCode, String imageTransferInterface, String description, Integer maxHours) {
		super();
		this.imgTransCode = imgTransCode;
		this.imageTransferInterface = imageTransferInterface;
		this.description = description;
		this.maxHours = maxHours;
	}



	/**
	 * With IDENTITY generation the key exists only after the insert has run. updatable = false
	 * keeps the key out of UPDATE statements.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", unique = false, nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}


	public void setId(Integer id) {
		this.id = id;
	}


	/**
	 * The code is the only column declared unique and non-null here. A schema generated from these
	 * annotations rejects a second method with the same code, or a missing code, when the row is
	 * inserted. Codes are limited to 50 characters.
	 */
	@Column(name = "image_transfer_code", unique = true, nullable = false, length = 50)
	public String getImgTransCode() {
		return imgTransCode;
	}


	public void setImgTransCode(String imgTransCode) {
		this.imgTransCode = imgTransCode;
	}


	@Column(name = "image_transfer_interface", unique = false, nullable = true)
	public String getImageTransferInterface() {
		return imageTransferInterface;
	}


	public void setImageTransferInterface(String imageTransferInterface) {
		this.imageTransferInterface = imageTransferInterface;
	}


	/**
	 * Limited to 100 characters in a generated schema.
	 */
	@Column(name = "description", unique = false, nullable = true, length = 100)
	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	/**
	 * Integer rather than int, so a missing limit is stored as null and stays distinct from a
	 * limit of zero.
	 */
	@Column(name = "max_hours", unique = false, nullable = true)
	public Integer getMaxHours() {
		return maxHours;
	}


	public void setMaxHours(Integer maxHours) {
		this.maxHours = maxHours;
	}

}
