/*
 * Backup and export helpers. exportToExcel returns at once and does its work on the backExecutor
 * thread. It writes an .xlsx, or a .zip holding the .xlsx plus the images its image columns name,
 * under backupPath/excel, then pushes a download reminder through MessageService. exportSqlFile
 * runs mysqldump with settings parsed from the datasource properties, and toZip packs a directory
 * recursively. The static connection fields are filled through the instance setters, so the static
 * methods only work once Spring has created this component.
 */
package com.dralara.kjg.web.sys.utils;

import com.dralara.kjg.web.sys.service.MessageService;
import com.jeesite.common.utils.excel.ExcelExport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;

import org.apache.shiro.SecurityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 备份与导出：后台导出 Excel（完成后推送下载提醒到消息中心）、mysqldump 导出数据库、目录打包 zip
 */
@Component
public class BackupUtils {

	private static final Logger logger = LoggerFactory.getLogger(BackupUtils.class);

	/** 导出文件放在 ${backup.path}/excel 下，经 /backup/** 下载 */
	private static final String EXCEL_DIR = "excel";

	private static String dbUrl;
	private static String dbUser;
	private static String dbPassword;

	@Value("${backup.path}")
	private String backupPath;

	@Autowired
	private MessageService messageService;

	@Resource(name = "backExecutor")
	private Executor backExecutor;

	@Value("${spring.datasource.url}")
	public void setDbUrl(String url) {
		dbUrl = url;
	}

	@Value("${spring.datasource.username}")
	public void setDbUser(String user) {
		dbUser = user;
	}

	@Value("${spring.datasource.password:}")
	public void setDbPassword(String password) {
		dbPassword = password;
	}

	/**
	 * 后台导出 Excel（无图片）
	 */
	public <T> void exportToExcel(String title, List<T> list, Class<T> cls) {
		exportToExcel(title, Collections.emptyMap(), list, cls);
	}

	/**
	 * 后台导出 Excel。imagePaths 为 “@ExcelField.imagePath 的设置名 → 图片目录”，非空时把 xlsx 与这些列所指的图片
	 * 一起打成 zip（图片放在以设置名命名的目录下）。完成后给当前用户推送下载提醒。
	 */
	public <T> void exportToExcel(String title, Map<String, String> imagePaths, List<T> list, Class<T> cls) {
		// File-name-illegal characters and whitespace become underscores, then a seconds timestamp
		// is appended. For example, "Emp list" becomes "Emp_list_" plus yyyyMMddHHmmss, so two
		// exports of one title within the same second get the same name.
		String name = title.replaceAll("[\\\\/:*?\"<>|\\s]", "_") + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		boolean withImages = null != imagePaths && !imagePaths.isEmpty();
		// The name is fixed before the task is queued, so the reminder link below points at
		// exactly the file written.
		String fileName = name + (withImages ? ".zip" : ".xlsx");
		// 绑定当前登录主体，后台线程中推送提醒时才能取到当前用户
		backExecutor.execute(SecurityUtils.getSubject().associateWith(() -> {
			File dir = new File(backupPath, EXCEL_DIR);
			// The mkdirs result is not checked; if the directory cannot be made, the
			// FileOutputStream fails and the export is only logged.
			dir.mkdirs();
			try (OutputStream os = new FileOutputStream(new File(dir, fileName)); ExcelExport ee = new ExcelExport(title, cls)) {
				ee.setDataList(list);
				if (withImages) {
					// The zip stream is not closed on its own: finish completes the archive, and
					// the try-with-resources closes the underlying file stream.
					ZipOutputStream zos = new ZipOutputStream(os);
					// The workbook is the first entry, named like the archive but ending .xlsx.
					zos.putNextEntry(new ZipEntry(name + ".xlsx"));
					ee.write(zos);
					zos.closeEntry();
					addImages(zos, imagePaths, list, cls);
					zos.finish();
				} else {
					ee.write(os);
				}
			} catch (Exception e) {
				logger.error("导出 {} 失败", fileName, e);
				// On failure no reminder is pushed, so the user only hears of files that were
				// finished.
				return;
			}
			// The link is built from the same EXCEL_DIR and fileName used for the file above.
			messageService.pushDownloadReminder("/backup/" + EXCEL_DIR + "/" + fileName, title);
			logger.info("导出完成 {}", fileName);
		}));
	}

	/**
	 * 把每行图片列的值（文件名）对应的图片加入 zip
	 */
	private static <T> void addImages(ZipOutputStream zos, Map<String, String> imagePaths, List<T> list, Class<T> cls) throws IOException {
		// Tracks entry names so an image named by several rows is added only once, since a
		// repeated ZipEntry name makes putNextEntry throw.
		Set<String> added = new LinkedHashSet<>();
		for (ExcelExport.Column c : ExcelExport.columnsOf(cls)) {
			// Only columns whose imagePath setting name is a key of imagePaths contribute images.
			String folder = imagePaths.get(c.field.imagePath());
			if (null == folder) {
				continue;
			}
			for (T item : list) {
				Object value;
				try {
					// Rows whose property path cannot be read are skipped rather than failing the
					// whole export.
					value = PropertyAccessorFactory.forBeanPropertyAccess(item).getPropertyValue(c.path);
				} catch (BeansException e) {
					continue;
				}
				if (null == value) {
					continue;
				}
				// 文件名后可能带 "?s=1"、"&..." 等后缀
				String img = value.toString().split("[?&]")[0];
				File file = new File(folder, img);
				String entry = c.field.imagePath() + "/" + img;
				// Skips empty names, names that are not existing files, names whose canonical path
				// leaves folder (such as ones containing ../), and entries already added.
				if (img.isEmpty() || !file.isFile() || !file.getCanonicalPath().startsWith(new File(folder).getCanonicalPath())
						|| !added.add(entry)) {
					continue;
				}
				zos.putNextEntry(new ZipEntry(entry));
				Files.copy(file.toPath(), zos);
				zos.closeEntry();
			}
		}
	}

	/**
	 * 用 mysqldump 把数据库 dbName 导出到 dir/dbName.sql，连接参数取自 spring.datasource.*
	 */
	public static boolean exportSqlFile(String dbName, String dir) {
		Matcher m = Pattern.compile("//([^/:?,]+)(?::(\\d+))?").matcher(dbUrl);
		boolean found = m.find();
		String host = found ? m.group(1) : "127.0.0.1";
		String port = found && null != m.group(2) ? m.group(2) : "3306";
		File out = new File(dir, dbName + ".sql");
		out.getParentFile().mkdirs();
		// --databases puts CREATE DATABASE and USE statements in the dump, and
		// --single-transaction reads a consistent InnoDB snapshot without locking tables.
		ProcessBuilder pb = new ProcessBuilder("mysqldump", "-h" + host, "-P" + port, "-u" + dbUser,
				"--single-transaction", "--routines", "--databases", dbName);
		// 口令经环境变量传给 mysqldump，不出现在命令行
		pb.environment().put("MYSQL_PWD", null == dbPassword ? "" : dbPassword);
		// The SQL on standard output goes straight into the file, and error output goes to this
		// process's stderr.
		pb.redirectOutput(out);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		try {
			// Blocks until mysqldump exits; only exit code 0 counts as success.
			int code = pb.start().waitFor();
			if (code != 0) {
				logger.error("mysqldump {} 退出码 {}", dbName, code);
			}
			return code == 0;
		} catch (IOException e) {
			logger.error("mysqldump {} 失败", dbName, e);
			return false;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * 把目录 srcDir 打成 zip 写到 out（out 不关闭）；keepDirStructure 为 true 时保留目录结构（以 srcDir 目录名为根），
	 * 否则所有文件平铺在根下
	 */
	public static void toZip(String srcDir, OutputStream out, boolean keepDirStructure) throws IOException {
		File src = new File(srcDir);
		if (!src.isDirectory()) {
			throw new IOException("目录不存在：" + srcDir);
		}
		// Finished and flushed but not closed, because closing a ZipOutputStream closes the
		// caller's out as well.
		ZipOutputStream zos = new ZipOutputStream(out);
		// The root directory's name prefixes every kept path; for example, srcDir /data/backup
		// gives entries like backup/x.sql.
		compress(zos, src, src.getName(), keepDirStructure);
		zos.finish();
		zos.flush();
	}

	private static void compress(ZipOutputStream zos, File file, String name, boolean keepDirStructure) throws IOException {
		if (file.isFile()) {
			// Without kept structure the entry is just the file name, so files in different
			// subdirectories need distinct names to avoid a duplicate entry.
			zos.putNextEntry(new ZipEntry(keepDirStructure ? name : file.getName()));
			Files.copy(file.toPath(), zos);
			zos.closeEntry();
			return;
		}
		File[] children = file.listFiles();
		// An empty directory gets its own entry ending in / only when structure is kept; a null
		// from listFiles counts as empty.
		if ((null == children || children.length == 0) && keepDirStructure) {
			zos.putNextEntry(new ZipEntry(name + "/"));
			zos.closeEntry();
		}
		if (null != children) {
			for (File child : children) {
				compress(zos, child, name + "/" + child.getName(), keepDirStructure);
			}
		}
	}
}
