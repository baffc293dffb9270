package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Goal complex type.<br>
 * "startDate" hold the start date and time of the task.<br>
 * "endDate" hold the end date and time of the task.<br>
 * "description" hold a free format field used to describe the task.<br>
 * "notificationFrequency" hold a string specifying the frequency of notification of the task to the destined user.<br>
 * "frequency" hold a string specifying the frequency of the task.<br>
 * "importance" define the importance of the task.<br>
 * "status"  define the status of the task.<br>
 */
@SuppressWarnings("unused")
public class Goal {

	/**
	 * Child goals of the same type, so a goal can form a tree of any depth. There is no setter;
	 * the list is filled through getSubGoal.
	 */
	protected List<Goal> subGoal;
	/**
	 * Attributes are null until set. setAttributes keeps the caller's reference, so later changes
	 * through that reference show up here.
	 */
	protected AttributeMap attributes;
	/**
	 * A single condition per goal; null when none was set.
	 */
	protected ClinicalCondition condition;
	protected Hypermedia hypermedia;
	/**
	 * A primitive long, so an id that was never set reads as 0.
	 */
	protected long id;
	/**
	 * Dates are plain strings. No format is checked, and nothing here enforces that endDate falls
	 * after startDate.
	 */
	protected String startDate;
	protected String endDate;
	protected String description;
	protected String notificationFrequency;
	protected String frequency;
	protected String importance;
	protected String status;
	protected String additionalInfo;
	/**
	 * Measurements and their unit are strings; this class does no numeric parsing, unit conversion
	 * or range check.
	 */
	protected String initialMeasurement;
	protected String targetMeasurement;
	protected String measurementUnit;
	/**
	 * goalType and type are separate fields, and setting one leaves the other unchanged.
	 */
	protected String goalType;
	/**
	 * Progress is also a string, so no bounds such as 0 to 100 are enforced here.
	 */
	protected String progress;
	protected String reminderCategory;
	/**
	 * Operator and the other descriptive fields accept any string, including null and empty.
	 */
	protected String operator;
	protected String name;
	protected String type;

	/**
	 * Gets the value of the subGoal property.
	 * 
	 * 
	 * 
	 * @return List<<Goal>>
	 */
	public List<Goal> getSubGoal() {
		// Lazy creation means getSubGoal never returns null, and changes to the returned list are
		// changes to this goal.
		if (subGoal == null) {
			subGoal = new ArrayList<>();
		}
		return this.subGoal;
	}

	/**
	 * Gets the value of the attributes property.
	 * 
	 * @return possible object is {@link AttributeMap }
	 * 
	 */
	public AttributeMap getAttributes() {
		return attributes;
	}

	/**
	 * Sets the value of the attributes property.
	 * 
	 * @param value allowed object is {@link AttributeMap }
	 * 
	 */
	public void setAttributes(AttributeMap value) {
		// Stores the reference as given; passing null clears the attributes.
		this.attributes = value;
	}

	/**
	 * Gets the value of the condition property.
	 * 
	 * @return possible object is {@link ClinicalCondition }
	 * 
	 */
	public ClinicalCondition getCondition() {
		return condition;
	}

	/**
	 * Sets the value of the condition property.
	 * 
	 * @param value allowed object is {@link ClinicalCondition }
	 * 
	 */
	public void setCondition(ClinicalCondition value) {
		this.condition = value;
	}

	/**
	 * Gets the value of the hypermedia property.
	 * 
	 * @return possible object is {@link Hypermedia }
	 * 
	 */
	public Hypermedia getHypermedia() {
		return hypermedia;
	}

	/**
	 * Sets the value of the hypermedia property.
	 * 
	 * @param value allowed object is {@link Hypermedia }
	 * 
	 */
	public void setHypermedia(Hypermedia value) {
		this.hypermedia = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * 
	 */
	public long getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * 
	 */
	public void setId(long value) {
		this.id = value;
	}

	/**
	 * Gets the value of the startDate property.
	 * 
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * Sets the value of the startDate property.
	 * 
	 */
	public void setStartDate(String value) {
		// No validation: any string, null included, replaces the start date.
		this.startDate = value;
	}

	/**
	 * Gets the value of the endDate property.
	 * 
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * Sets the value of the endDate property.
	 * 
	 */
	public void setEndDate(String value) {
		// No validation: any string, null included, replaces the end date.
		this.endDate = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the notificationFrequency property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNotificationFrequency() {
		return notificationFrequency;
	}

	/**
	 * Sets the value of the notificationFrequency property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setNotificationFrequency(String value) {
		this.notificationFrequency = value;
	}

	/**
	 * Gets the value of the frequency property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFrequency() {
		return frequency;
	}

	/**
	 * Sets the value of the frequency property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setFrequency(String value) {
		this.frequency = value;
	}

	/**
	 * Gets the value of the importance property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getImportance() {
		return importance;
	}

	/**
	 * Sets the value of the importance property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setImportance(String value) {
		this.importance = value;
	}

	/**
	 * Gets the value of the status property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Sets the value of the status property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setStatus(String value) {
		this.status = value;
	}

	/**
	 * Gets the value of the additionalInfo property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAdditionalInfo() {
		return additionalInfo;
	}

	/**
	 * Sets the value of the additionalInfo property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setAdditionalInfo(String value) {
		this.additionalInfo = value;
	}
	
	/**
	 * Gets the value of the initialMeasurement property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getInitialMeasurement() {
		return initialMeasurement;
	}

	/**
	 * Sets the value of the initialMeasurement property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setInitialMeasurement(String value) {
		// Stored as given, with no parsing; an unparsable value is kept as is.
		this.initialMeasurement = value;
	}

	/**
	 * Gets the value of the targetMeasurement property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTargetMeasurement() {
		return targetMeasurement;
	}

	/**
	 * Sets the value of the targetMeasurement property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setTargetMeasurement(String value) {
		// Stored as given; nothing checks it against initialMeasurement or measurementUnit.
		this.targetMeasurement = value;
	}

	/**
	 * Gets the value of the measurementUnit property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */	
	public String getMeasurementUnit() {
		return measurementUnit;
	}

	/**
	 * Sets the value of the measurementUnit property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setMeasurementUnit(String value) {
		this.measurementUnit = value;
	}

	/**
	 * Gets the value of the goalType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */	
	public String getGoalType() {
		return goalType;
	}

	/**
	 * Sets the value of the goalType property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setGoalType(String value) {
		this.goalType = value;
	}
	
	/**
	 * Gets the value of the progress property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */	
	public String getProgress() {
		return progress;
	}

	/**
	 * Sets the value of the progress property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setProgress(String value) {
		this.progress = value;
	}

	/**
	 * Gets the value of the reminderCategory property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */	
	public String getReminderCategory() {
		return reminderCategory;
	}

	/**
	 * Sets the value of the reminderCategory property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setReminderCategory(String value) {
		this.reminderCategory = value;
	}

	/**
	 * Gets the value of the operator property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */	
	public String getOperator() {
		return operator;
	}

	/**
	 * Sets the value of the operator property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setOperator(String value) {
		this.operator = value;
	}
	
	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */	
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}
	
	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */	
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setType(String value) {
		this.type = value;
	}
}
