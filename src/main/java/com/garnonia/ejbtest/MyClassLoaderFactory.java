/*
 * Builds a class loader over a caller-given classpath string, with the current thread's context
 * class loader as its parent. getLoader hands the string to getURLs, which turns its entries into
 * file URLs one by one.
 */
package com.garnonia.ejbtest;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * 动态装载classpath中的classes <br>
 * 以当前线程的ContextClassLoader为父创建URLClassLoader<br>
 */
public class MyClassLoaderFactory {

	/**
	 * The parent is read from the calling thread when this runs, so set the context loader first
	 * if a different parent is wanted.
	 */
	public static ClassLoader getLoader(String classPath)
			throws MalformedURLException {
		URL[] urls = getURLs(classPath);
		return new URLClassLoader(urls, Thread
				.currentThread().getContextClassLoader());
	}

	/**
	 * 返回classpath中各个文件的列表
	 * 
	 * @param classPath
	 * @return
	 * @throws MalformedURLException
	 */
	static URL[] getURLs(String classPath) throws MalformedURLException {
		// 获得classPath中各个文件
		String cp = classPath;
		String sep = System.getProperty("path.separator");
		// 把';'和不在'\'前的':'都替换为系统的路径分隔符
		cp = cp.replaceAll(";", sep);
		// A colon stays only when a backslash follows it, as in a drive letter written d:\classes.
		cp = cp.replaceAll(":(?!\\\\)", sep);
		String[] paths = cp.split(sep+"(?!\\\\)");
		URL[] result = new URL[paths.length];
		for (int i = 0; i < paths.length; i++) {
        // 把"\"统一替换为"/"
			String path = paths[i].replaceAll("\\\\", "/");
			// 必须以/结尾，否则URLClassLoader无法Load class
			if (!path.toLowerCase().endsWith(".jar")
					&& !path.toLowerCase().endsWith(".zip")
					&& !path.endsWith("/")) {
				// For example d:/classes becomes d:/classes/, while entries ending in .jar or
				// .zip, in any letter case, are left as they are.
				path = path + "/";
			}
			// File.toURI resolves a relative entry against the working directory.
			result[i] = new File(path).toURI().toURL();
		}
		return result;
	}

}
