/*
 * Declares an empty public class with no fields or methods.
 */
package org.ralnetia.happiness.survey;

public class SurveyHindiSecond {

}
