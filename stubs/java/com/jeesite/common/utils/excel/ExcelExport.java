// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.utils.excel;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ReflectionUtils;

import com.jeesite.common.utils.excel.annotation.ExcelField;
import com.jeesite.common.utils.excel.annotation.ExcelFields;
import com.jeesite.modules.sys.entity.DictData;
import com.jeesite.modules.sys.utils.DictUtils;

/**
 * Writes a list of objects as an .xlsx sheet: the title in the first row, then a header row and
 * one row per object, with the columns that the row class marks with {@link ExcelField} for export.
 */
public class ExcelExport implements AutoCloseable {

	/** A column: its annotation and the property path its value is read from. */
	public static class Column {
		public final ExcelField field;
		public final String path;

		Column(ExcelField field, String path) {
			this.field = field;
			this.path = path;
		}
	}

	private static final int MAX_WIDTH = 255 * 256;

	private final SXSSFWorkbook workbook = new SXSSFWorkbook(500);
	private final Sheet sheet;
	private final List<Column> columns;
	private final CellStyle[] styles;
	private final int[] widths;
	private int rowNum;

	public ExcelExport(String title, Class<?> type) {
		columns = columnsOf(type);
		sheet = workbook.createSheet(StringUtils.defaultIfBlank(title, "Sheet1").replaceAll("[\\\\/?*\\[\\]:]", "_"));
		styles = new CellStyle[columns.size()];
		widths = new int[columns.size()];
		Font bold = workbook.createFont();
		bold.setBold(true);
		CellStyle headStyle = workbook.createCellStyle();
		headStyle.setFont(bold);
		headStyle.setAlignment(HorizontalAlignment.CENTER);
		if (StringUtils.isNotBlank(title)) {
			Cell cell = sheet.createRow(rowNum++).createCell(0);
			cell.setCellValue(title);
			cell.setCellStyle(headStyle);
			if (columns.size() > 1) {
				sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, columns.size() - 1));
			}
		}
		Row head = sheet.createRow(rowNum++);
		for (int i = 0; i < columns.size(); i++) {
			ExcelField f = columns.get(i).field;
			Cell cell = head.createCell(i);
			cell.setCellValue(f.title());
			cell.setCellStyle(headStyle);
			styles[i] = workbook.createCellStyle();
			styles[i].setAlignment(f.align() == ExcelField.Align.CENTER ? HorizontalAlignment.CENTER : HorizontalAlignment.GENERAL);
			fit(i, f.title());
		}
	}

	/** The columns that the row class marks for export, in their sort order. */
	public static List<Column> columnsOf(Class<?> type) {
		List<Column> columns = new ArrayList<>();
		for (Method m : type.getMethods()) {
			if (!m.isBridge()) {
				addColumns(columns, m, m.getName().replaceFirst("^(get|is)", ""));
			}
		}
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				addColumns(columns, f, f.getName());
			}
		}
		columns.sort(Comparator.comparingInt(col -> col.field.sort()));
		return columns;
	}

	private static void addColumns(List<Column> columns, AnnotatedElement member, String name) {
		List<ExcelField> fields = new ArrayList<>();
		if (member.isAnnotationPresent(ExcelField.class)) {
			fields.add(member.getAnnotation(ExcelField.class));
		}
		if (member.isAnnotationPresent(ExcelFields.class)) {
			fields.addAll(List.of(member.getAnnotation(ExcelFields.class).value()));
		}
		for (ExcelField f : fields) {
			if (f.type() != ExcelField.Type.IMPORT) {
				columns.add(new Column(f, StringUtils.isNotBlank(f.attrName()) ? f.attrName() : StringUtils.uncapitalize(name)));
			}
		}
	}

	/** Widens the column to the text, counting a wide (e.g. Chinese) character as two. */
	private void fit(int col, String text) {
		int len = 0;
		for (char ch : text.toCharArray()) {
			len += ch > 0xff ? 2 : 1;
		}
		widths[col] = Math.max(widths[col], Math.min((len + 2) * 256, MAX_WIDTH));
	}

	/** Appends one row per object. */
	public ExcelExport setDataList(List<?> list) {
		for (Object item : list) {
			Row row = sheet.createRow(rowNum++);
			for (int i = 0; i < columns.size(); i++) {
				ExcelField f = columns.get(i).field;
				Object value = valueOf(item, columns.get(i).path);
				Cell cell = row.createCell(i);
				cell.setCellStyle(styles[i]);
				if (value == null) {
					continue;
				}
				String text;
				if (StringUtils.isNotBlank(f.dictType())) {
					text = dictLabel(f.dictType(), String.valueOf(value));
				} else if (value instanceof Date) {
					text = DateFormatUtils.format((Date) value, StringUtils.defaultIfBlank(f.dataFormat(), "yyyy-MM-dd HH:mm:ss"));
				} else if (value instanceof Number) {
					cell.setCellValue(((Number) value).doubleValue());
					fit(i, value.toString());
					continue;
				} else {
					text = String.valueOf(value);
				}
				cell.setCellValue(text);
				fit(i, text);
			}
		}
		return this;
	}

	/** The value at the dotted path: each step through a getter (else the field) or a map key; null once a step is null. */
	private static Object valueOf(Object obj, String path) {
		for (String name : path.split("\\.")) {
			if (obj == null) {
				return null;
			}
			if (obj instanceof Map) {
				obj = ((Map<?, ?>) obj).get(name);
				continue;
			}
			PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(obj.getClass(), name);
			if (pd != null && pd.getReadMethod() != null) {
				obj = ReflectionUtils.invokeMethod(pd.getReadMethod(), obj);
			} else {
				Field field = ReflectionUtils.findField(obj.getClass(), name);
				if (field == null) {
					return null;
				}
				ReflectionUtils.makeAccessible(field);
				obj = ReflectionUtils.getField(field, obj);
			}
		}
		return obj;
	}

	private static String dictLabel(String dictType, String value) {
		for (DictData d : DictUtils.getDictList(dictType)) {
			if (value.equals(d.getDictValue())) {
				return d.getDictLabel();
			}
		}
		return value;
	}

	/** Writes the workbook to the stream, which stays open. */
	public ExcelExport write(OutputStream out) {
		for (int i = 0; i < columns.size(); i++) {
			int w = columns.get(i).field.width();
			sheet.setColumnWidth(i, w <= 0 ? widths[i] : Math.min(w < 256 ? w * 256 / 7 : w, MAX_WIDTH));
		}
		try {
			workbook.write(out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	/** Sends the workbook as a download named fileName. */
	public ExcelExport write(HttpServletResponse response, String fileName) {
		String name = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
		response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"; filename*=UTF-8''" + name);
		try {
			write(response.getOutputStream());
			response.flushBuffer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	/** Frees the workbook and its temporary files. */
	@Override
	public void close() {
		try {
			workbook.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			workbook.dispose();
		}
	}
}
