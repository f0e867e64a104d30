/*
 * Parcelable year-month-day value that parses from and formats to a dash-separated string; zero
 * fields mean unset.
 */
package com.peltelor.presentation.model.response

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Birthday(
		var year: Int = 0,
		var month: Int = 0,
		var day: Int = 0
) : Parcelable, Cloneable {

	companion object {
		/**
		 * Splits on "-", so "1990-5-3" gives 1990, 5, 3. Fewer than three parts returns null. A
		 * non-numeric part leaves that field and the later ones at 0, but the object is still
		 * returned.
		 */
		fun switchToBean(birthdayStr: String): Birthday? {
			val birthdayStrArr = birthdayStr.split("-")
			var birthday: Birthday? = null
			if (birthdayStrArr.size > 2) {
				birthday = Birthday()
				try {
					birthday.year = Integer.parseInt(birthdayStrArr[0])
					birthday.month= Integer.parseInt(birthdayStrArr[1])
					birthday.day = Integer.parseInt(birthdayStrArr[2])
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
			return birthday
		}
	}

	public override fun clone(): Birthday {
		return super.clone() as Birthday
	}

	fun isValid(): Boolean {
		return year != 0 && month != 0 && day != 0
	}

	/**
	 * No zero padding, so 1990/5/3 formats as "1990-5-3".
	 */
	fun getBirthdayStr() = String.format("%s-%s-%s", year, month, day)
}
