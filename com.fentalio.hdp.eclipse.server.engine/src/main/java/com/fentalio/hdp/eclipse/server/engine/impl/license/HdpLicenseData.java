/*
 * Holds one license's holder details, number, type, expiration and version in fields set only by
 * the constructors, filled either with built-in demo values or with values the reader parsed from
 * a verified archive. The DEMO type is handled specially: it never expires and gets its own
 * description text. Other types compare the expiration against the current clock each time they
 * are asked.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.license;

import com.fentalio.hdp.eclipse.server.common.IHdpLicense;
import com.fentalio.hdp.eclipse.server.engine.internal.Messages;

import java.util.Calendar;
import java.util.Date;

final class HdpLicenseData implements IHdpLicense {

	private String name ;
	private String email;
	private String organization;
	private String company;
	private String city;
	private String state;
	private String country;
	private String licenseNumber ;
	private String licenseType;
	private Date expiration;
	private String version;
	
	/**
	 * These defaults describe a DEMO license whose expiration is the moment of construction;
	 * isExpired and getDescription return early for DEMO, so that date is never consulted.
	 */
	public HdpLicenseData(){
		this.name = "demo";
		this.email = "demo@vendor.example";
		this.organization = "development";
		this.company = "Example Software Inc.";
		this.city = "Springfield";
		this.state = "NJ";
		this.country = "USA";
		this.licenseNumber = "";
		this.expiration = new Date();
		this.version = "0.0.1";
		this.licenseType = "DEMO";
	}
	/**
	 * The key argument is stored as licenseNumber, and expiration comes before licenseType here,
	 * unlike the field order. Nothing is null-checked, and a null licenseType makes getLicenseType
	 * throw.
	 */
	public HdpLicenseData(String name, String email, String organization,
			              String company, String city, String state,  String country,
			              String key,  Date expiration, String licenseType, String version) {
		this.name =name;
		this.email = email;
		this.organization = organization;
		this.company = company;
		this.city = city;
		this.state = state;
		this.country = country;
		this.licenseNumber = key;
		this.expiration = expiration;
		this.licenseType = licenseType;
		this.version  = version;
	}

	public final String getName() {
		return name;
	}
	public final String getEmail() {
		return email;
	}
	@Override
	public final String getOrganization() {
		return organization;
	}
	@Override
	public final String getCompany() {
		return company;
	}
	@Override
	public final String getCity() {
		return city;
	}
	@Override
	public final String getState() {
		return state;
	}
	@Override
	public final String getCountry() {
		return country;
	}
	public final String getLicenseNumber() {
		return licenseNumber;
	}
	@Override
	public final String getLicenseType() {
		return this.licenseType.toString();
	}
	public final Date getExpiration() {
		return expiration;
	}
	public final String getVersion() {
		return version;
	}
	@Override
	public final boolean isExpired() {
		// A DEMO license reports not expired whatever its expiration date holds.
		if ("DEMO".equals(licenseType)) return false;
		Calendar cal = Calendar.getInstance();
		return cal.getTime().after(expiration);
	}
	public final String getDescription(){
		if ("DEMO".equals(licenseType)) {
			return Messages.bind(Messages.HdpLecense_license_demo,"");
		} else {
			Calendar later = Calendar.getInstance();
			long diff = this.expiration.getTime() - later.getTime().getTime();
			// Integer division truncates toward zero, so 36 hours left gives 1 day and an expiry
			// 12 hours ago also gives 0.
			long days = diff / (1000*60*60*24);
			// Expirations 36000 days or more ahead, about 98 years, are treated as open-ended and
			// described by type alone.
			if ( days < 36000L) {
				// The clock comparison, not days, decides expiry, because days is 0 both just
				// before and just after the expiration instant.
				if (later.getTime().after(this.expiration)) {
					return Messages.bind(Messages.HdpLecense_license_installed_expired,this.licenseType);
				} else {
					return Messages.bind(Messages.HdpLecense_license_installed_period,this.licenseType,String.valueOf(days));
				}
			}
			return Messages.bind(Messages.HdpLecense_license_installed_type,this.licenseType.toString());
		}
	}
}
