// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.utils.excel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** One column of an Excel sheet, on a getter or field of the row class. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface ExcelField {

	/** Whether the column is written on export, read on import, or both. */
	enum Type {
		ALL, EXPORT, IMPORT
	}

	/** Horizontal alignment of the column's cells; AUTO leaves it to Excel. */
	enum Align {
		AUTO, CENTER
	}

	/** The header text. */
	String title();

	/** The property, a dotted path through getters (e.g. "emp.realName"); blank means the annotated one. */
	String attrName() default "";

	/** Columns are ordered by this number. */
	int sort() default 0;

	Type type() default Type.ALL;

	Align align() default Align.AUTO;

	/** Column width: under 256 in pixels, else in 1/256 of a character as POI takes it; 0 fits the content. */
	int width() default 0;

	/** The pattern dates are written in (java.text.SimpleDateFormat). */
	String dataFormat() default "";

	/** The setting naming the folder of the image the value names; the sheet shows the name. */
	String imagePath() default "";

	/** The dictionary whose label is written for the value. */
	String dictType() default "";
}
