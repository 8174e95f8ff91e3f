/*
 * Maps one row of IMAGE_TRANSFER_MAPPING per image transfer method offered by a hospital, with a
 * flag for the hospital's preferred method. The hospital is held as a plain id, set when the
 * hospital has been stored, while the method is a relation to IMAGE_TRANSFER_METHOD loaded
 * eagerly, since callers read its code from detached mappings. The property names isPreferred
 * and imgTansMethod are spelled as the queries and callers use them. The annotations sit on the
 * getters, so the provider uses property access.
 */
package com.ralvovio.entities.imaging;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "IMAGE_TRANSFER_MAPPING")
public class ImageTransferMapping implements Serializable {

	private static final long serialVersionUID = -2583105934736170482L;

	private Integer id;

	private Integer hospitalId;

	private boolean isPreferred;

	private ImageTransferMethod imgTansMethod;

	public ImageTransferMapping() {
		super();
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "hospital_id")
	public Integer getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(Integer hospitalId) {
		this.hospitalId = hospitalId;
	}

	@Column(name = "is_preferred", nullable = false)
	public boolean isIsPreferred() {
		return isPreferred;
	}

	public void setIsPreferred(boolean isPreferred) {
		this.isPreferred = isPreferred;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "image_transfer_method_id")
	public ImageTransferMethod getImgTansMethod() {
		return imgTansMethod;
	}

	public void setImgTansMethod(ImageTransferMethod imgTansMethod) {
		this.imgTansMethod = imgTansMethod;
	}

}
