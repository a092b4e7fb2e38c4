package com.dalmezo.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Calculates common statistics on a vector of numbers.
 * Computes properties such as mean, standard deviation and
 * the median.
 * 
 */
public final class Statistics {

	private double[] values;
	private double totalSize;

	/**
	 * Create a new statistics instance
	 */
	public Statistics(ArrayList raw) {

		// Initializes all of the values
		this.values = new double[raw.size()];

		// Every element must be a Float or a Double. Anything else throws ClassCastException, and
		// a null element throws NullPointerException.
		for (int i = 0; i < raw.size(); i++) {

			Object o = raw.get(i);

			if (o instanceof Float) {
				this.values[i] = ((Float)raw.get(i)).floatValue();
			}
			else {

				this.values[i] = ((Double)raw.get(i)).doubleValue();
			}
		}

		// Stored as a double so the divisions below are not integer division.
		this.totalSize = this.values.length;
	}

	/**
	 * Calculates the mean value of the numerical values.
	 * This would be the typical average of all the values.
	 */
	public final double mean() {

		double sum = 0.0;

		for (double v : values)
			sum += v;

		// An empty list gives 0/0, which is NaN.
		return sum / this.totalSize;
	}

	/**
	 * Calculates the variance of the numerical values. This would
	 * be the average of the squared difference from the mean.
	 */
	private double variance() {

		double m = mean();
		double sum = 0.0;

		for (double v : values)
			sum += (m - v) * (m - v);

		// Population variance, dividing by n rather than n-1. For {1, 3} the mean is 2 and the
		// variance is 1.
		return sum / this.totalSize;
	}

	/**
	 * Calculates the standard deviation of the numerical values.
	 * This would be the square root of the variance.
	 */
	public final double standardDeviation() {

		return Math.sqrt(this.variance());
	}

	/**
	 * Calculates the median value of the numerical values,
	 * working on a sorted copy.
	 */
	public final double median() {

		// Sorting a copy keeps values in input order.
		double[] temp = new double[this.values.length];
		System.arraycopy(this.values, 0, temp, 0, temp.length);

		Arrays.sort(temp);

		// An even count averages the two middle values, so {1, 2, 3, 4} gives 2.5. An empty list
		// throws here, because index -1 is read.
		if (this.values.length % 2 == 0) {
			return ((temp[(temp.length / 2) - 1] + temp[temp.length / 2]) /
				2.0);
		}

		return temp[temp.length / 2];
	}
}
