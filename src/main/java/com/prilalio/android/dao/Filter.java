package com.prilalio.android.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Which rigs the map shows. A status flag left true keeps rigs with that status; an empty
 * contractor or operator list keeps every contractor or operator.
 */
public class Filter {

	private boolean down;
	private boolean moving;
	private boolean drilling;
	/**
	 * This flag and the next two match Rig.isHorizontal, isVertical and isSlant, which read the
	 * well's drilling operation.
	 */
	private boolean horizontal;
	private boolean vertical;
	private boolean slant;
	/**
	 * Final and never replaced, so a list from a getter stays this filter's live list.
	 */
	private final List<String> contractors = new ArrayList<String>();
	private final List<String> operators = new ArrayList<String>();

	/**
	 * Starts out showing every rig.
	 */
	public Filter() {
		clear();
	}

	/**
	 * Back to showing every rig.
	 */
	public void clear() {
		down = true;
		moving = true;
		drilling = true;
		horizontal = true;
		vertical = true;
		slant = true;
		// Cleared in place, so lists already handed out by the getters stay valid.
		contractors.clear();
		operators.clear();
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	public boolean isMoving() {
		return moving;
	}

	public void setMoving(boolean moving) {
		this.moving = moving;
	}

	public boolean isDrilling() {
		return drilling;
	}

	public void setDrilling(boolean drilling) {
		this.drilling = drilling;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public boolean isVertical() {
		return vertical;
	}

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	public boolean isSlant() {
		return slant;
	}

	public void setSlant(boolean slant) {
		this.slant = slant;
	}

	/**
	 * The live list: callers edit it in place.
	 */
	public List<String> getContractors() {
		return contractors;
	}

	/**
	 * Live list, like getContractors.
	 */
	public List<String> getOperators() {
		return operators;
	}
}
