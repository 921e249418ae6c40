/*
 * Holds one account's profile as mapped from JSON by Gson field names, plus the sets of rigs and
 * wells it follows, which are changed through the follow methods. refresh copies profile fields
 * from a newer copy onto this instance, and several getters substitute defaults for null fields.
 * followingLimitReached combines the follow counts with the subscription type. setupUserAnalytics
 * pushes the profile to Mixpanel under the numeric id. Equality, hashing and toString are
 * reflective over every field, including the followed sets.
 */
package com.prilalio.android.dao;

import android.annotation.SuppressLint;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.prilalio.android.utils.Logger;
import com.prilalio.android.utils.MixpanelHelper;
import com.prilalio.android.utils.UtilityMethods;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.JSONObject;

public class User implements Serializable {

	@SerializedName("id")
	private int id;
	
	@SerializedName("email")
	private String email;
	
	@SerializedName("first_name")
	private String firstName;
	
	@SerializedName("last_name")
	private String lastName;
	
	@SerializedName("category")
	private String category;
	
	@SerializedName("agree_to_terms")
	private boolean agreeToTerms;
	
	@SerializedName("location")
	private String location;
	
	@SerializedName("password")
	private String password;
	
	@SerializedName("confirmed")
	private boolean confirmed;
	
	@SerializedName("should_receive_emails")
	private boolean shouldReceiveEmails;
	
	@SerializedName("subscription_type")
	private String subscriptionType;
	
	@SerializedName("authentication_token")
	private String authenticationToken;
	
	@SerializedName("profile_urls")
	private ProfileUrls profileUrls;
	
	@SerializedName("company")
	private Company company;
	
    @SerializedName("position")
    private Position position;
    
    @SerializedName("has_complete_profile")
    private boolean hasCompleteProfile;
    
    @SerializedName("employed_company")
    private String employedCompany;
    
    @SerializedName("employed_position")
    private String employedPosition;
    
    @SerializedName("employed_sector")
    private String employedSector;
    
    @SerializedName("employed_role")
    private String employedRole;
    
    @SerializedName("employed_sub_role")
    private String employedSubRole;
	
	/**
	 * HashSet membership for these sets depends on the elements' equals and hashCode; for Well
	 * those use the numeric id alone, so two Well objects with the same id count as one followed
	 * well.
	 */
	private Set<Rig> rigsFollowing = new HashSet<Rig>();
	private Set<Well> wellsFollowing = new HashSet<Well>();

	public static class Container {
		public User user;
    }
	
	/**
	 * Replaces each copied field outright, nulls included, so a field that is null in other
	 * becomes null here. id, password and both followed sets are not copied and keep their current
	 * values.
	 */
	public void refresh(User other) {
		this.email = other.email;
		this.firstName = other.firstName;
		this.lastName = other.lastName;
		this.category = other.category;
		this.agreeToTerms = other.agreeToTerms;
		this.location = other.location;
		this.confirmed = other.confirmed;
		this.shouldReceiveEmails = other.shouldReceiveEmails;
		this.subscriptionType = other.subscriptionType;
		this.authenticationToken = other.authenticationToken;
		this.profileUrls = other.profileUrls;
		this.employedPosition = other.employedPosition;
		this.employedCompany = other.employedCompany;
		this.company = other.company;
		this.position = other.position;
		this.hasCompleteProfile = other.hasCompleteProfile;
		this.employedSector = other.employedSector;
		this.employedRole = other.employedRole;
		this.employedSubRole = other.employedSubRole;
	}
	
	public int getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * StringUtils.join treats a null element as empty, so first "Ann" and last null give "Ann "
	 * and trim yields "Ann"; both null give "".
	 */
	public String getName() {
		return StringUtils.join(new String[]{firstName, lastName}, ' ').trim();
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isAgreeToTerms() {
		return agreeToTerms;
	}

	public void setAgreeToTerms(boolean agree) {
		agreeToTerms = agree;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
	/**
	 * A null type reads as "basic", which is the value followingLimitReached checks for.
	 */
	public String getSubscriptionType() {
		return Optional.fromNullable(subscriptionType).or("basic");
	}

	public String getAuthenticationToken() {
		return authenticationToken;
	}

	public ProfileUrls getProfileUrls() {
		return profileUrls;
	}
	
	public boolean hasProfileThumbnail() {
		return getProfileUrls() != null && getProfileUrls().getThumb() != null;
	}
	
	public String getThumbnail() {
		return getProfileUrls() != null ? getProfileUrls().getThumb() : null;
	}
	
	/**
	 * Never returns null: a missing company yields Company.NULLABLE, just as getPosition falls
	 * back to Position.NULLABLE.
	 */
	public Company getCompany() {
		return Optional.fromNullable(company).or(Company.NULLABLE);
	}
	
	public void setCompany(Company company) {
		this.company = company;
	}
	
	public Position getPosition() {
		return Optional.fromNullable(position).or(Position.NULLABLE);
	}
	
	public void setPosition(Position position) {
		this.position = position;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns the field itself, so changes a caller makes to this set change this user's follow
	 * state.
	 */
	public Set<Rig> getRigsFollowing() {
		return rigsFollowing;
	}

	public Set<Well> getWellsFollowing() {
		return wellsFollowing;
	}

	/**
	 * Identifies the Mixpanel instance and its people profile by the id, then sends one set of
	 * properties as both profile data and super properties, and finally stamps a last-seen date on
	 * the profile alone.
	 */
	public void setupUserAnalytics() {
		final MixpanelAPI mixpanel = MixpanelHelper.getInstance();
		final MixpanelAPI.People people = mixpanel.getPeople();
		
		mixpanel.identify(String.valueOf(id));
		people.identify(String.valueOf(id));
		
		JSONObject props = new JSONObject();
		
		// JSONObject.put can throw JSONException, and any other exception raised while filling
		// props is caught as well. It is logged, and the properties put before it are still sent
		// below.
		try {
			props.put("Platform", "Android");
			
			props.put("$first_name", firstName);
			props.put("$last_name", lastName);
			props.put("$email", email);
			props.put("Location", location);
			props.put("Category", category);
			// Reads the raw field rather than getSubscriptionType, so a null type is sent as ""
			// instead of "Basic".
			props.put("Account type", capitalize(subscriptionType));
			
			// The category is compared ignoring case. The company and position fields are read
			// directly, not through the getters that substitute NULLABLE.
			if( "employed".equalsIgnoreCase(category) ) {
				props.put("Employed Company", company.getName());
    			props.put("Employed Position", position.getName());
			}
		} catch (Exception e) {
			Logger.error("User", "Problems to create mixpanel data", e);
		}
		
		// Super properties are attached by Mixpanel to events tracked later in this session, so
		// the same profile values travel with each event.
		people.set(props);
		mixpanel.registerSuperProperties(props);

		// Kept out of props so it updates the people profile only and is not registered as a super
		// property.
		people.set("Android last seen date", UtilityMethods.utcDateFrom(new Date(), "yyyy-MM-dd'T'HH:mm:ss"));
	}
	
	/**
	 * Title-cases each whitespace-separated word: "premium plus" becomes "Premium Plus" and "GOLD"
	 * becomes "Gold". Null or blank text gives "".
	 */
	@SuppressLint("DefaultLocale")
	private String capitalize(String text) {
		if( StringUtils.isBlank(text)) return "";
		StringBuilder result = new StringBuilder();
        
		for( String value : text.split("\\s") ) {
        	if( result.length() > 0) result.append(' ');
        	result.append(value.substring(0,1).toUpperCase() + value.substring(1).toLowerCase());
        }
        
		return result.toString();
	}
	
	public boolean isFollowing(Rig rig) {
		return rigsFollowing.contains(rig);
	}
	
	public boolean isFollowing(Well well) {
		return wellsFollowing.contains(well);
	}

	/**
	 * Replaces the whole set rather than merging, and wells with equal ids collapse into one
	 * entry.
	 */
	public void followWells(Collection<Well> wells) {
		wellsFollowing.clear();
		wellsFollowing.addAll(wells);
	}
	
	public void followWell(Well well) {
		wellsFollowing.add(well);
	}

	public void followRigs(Collection<Rig> rigs) {
		rigsFollowing.clear();
		rigsFollowing.addAll(rigs);
	}

	public void followRig(Rig rig) {
		rigsFollowing.add(rig);
	}

	/**
	 * Both conditions must hold: 3 rigs plus 2 wells gives 5, so a "basic" or null-type user has
	 * reached the limit, while a "premium" user with the same follows has not.
	 */
	public boolean followingLimitReached() {
		return countFollowings() >= 5 && getSubscriptionType().equalsIgnoreCase("basic");
	}

	public void unfollow(Rig rig) {
		getRigsFollowing().remove(rig);
	}

	public void unfollow(Well well) {
		getWellsFollowing().remove(well);
	}

	/**
	 * The two int sizes are added as int, then widened to long for the return.
	 */
	public long countFollowings() {
		return getRigsFollowing().size() + getWellsFollowing().size();
	}

	@Override
	public boolean equals(Object obj) {
		// Compares every field by reflection, followed sets included, so two users with the same
		// id but different follows are not equal.
		return EqualsBuilder.reflectionEquals(this, obj);
	}
	
	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
	
	public static class Null extends User {}
	
}
