package com.gprinter.zb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class ReflectionUtil {

	public ReflectionUtil() {}

	/**
	 * Get all the classes in a package
	 * @param packageName
	 * @return the set of classes in the package
	 */
	public static Set<Class<?>> getClassesInPackage(String packageName) throws ClassNotFoundException, IOException{
		return new HashSet<Class<?>>(Arrays.asList(getClasses(packageName)));
	}
	/**
	 * Get all the classes in a package that extend a particular class
	 * 
	 * @param packageName
	 * @param superClass
	 * @return the set of classes in the package that extend the class
	 */
	public static Set<Class<?>> getClassesInPackageExtending(String packageName, Class<?> superClass) throws ClassNotFoundException, IOException{
		// Keeps only concrete classes that can be assigned to superClass. Interfaces and abstract
		// classes are dropped, and superClass itself stays if it is concrete.
		Set<Class<?>> classes = getClassesInPackage(packageName);
		Iterator<Class<?>> iter = classes.iterator();
		while(iter.hasNext()){
			Class<?> klass = iter.next();
			if(!Modifier.isAbstract(klass.getModifiers()) && superClass.isAssignableFrom(klass)){
				continue;
			}else{
				iter.remove();
			}
		}
		return classes;
	}
	/**
	 * @param packageName
	 * @return the set of all classes in the package
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private static Class<?>[] getClasses(String packageName) throws ClassNotFoundException, IOException {
		// Classes are looked up through the context loader, but Class.forName below loads them
		// through the loader of this class.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		String path = packageName.replace('.', '/');
		URL resource = classLoader.getResource(path);
		ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
		if(resource.getProtocol().equals("jar")){
			// The jar URL file looks like "file:/x.jar!/com/pkg". It is decoded first so that
			// escaped characters such as %20 become real path characters.
			String jarPath = URLDecoder.decode(resource.getFile(), "UTF-8");
			int start = 5; // trim off "file:"
			int end = jarPath.indexOf("!");
			jarPath = jarPath.substring(start, end);
			JarFile file = new JarFile(jarPath);
			try {
			Enumeration<JarEntry> entries = file.entries(); // get a list of entries in the jar file
			while(entries.hasMoreElements()){
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				// Entries in nested packages also match startsWith, so subpackage classes are
				// included. Class.forName initializes every class it loads.
				if(name.startsWith(path + "/") && name.length() > path.length() + 5 && name.endsWith(".class")){
					String clazzPath = name.replace('/', '.');
					clazzPath = clazzPath.substring(0, clazzPath.length() - 6);
		     		classes.add(Class.forName(clazzPath));
				}
			}
			} finally {
			file.close();
			}
		}else{
			Enumeration<URL> resources = classLoader.getResources(path);
			ArrayList<File> dirs = new ArrayList<File>();
			while (resources.hasMoreElements()) {
				URL resrc = resources.nextElement();
				dirs.add(new File(URLDecoder.decode(resrc.getFile(), "UTF-8")));
			}
			for (File directory : dirs) {
				classes.addAll(findClasses(directory, packageName));
			}
		}
		return classes.toArray(new Class[classes.size()]);
	}


	/**
	 * Recursive method used to find all classes in a given directory and subdirs.
	 *
	 * @param directory   The base directory
	 * @param packageName The package name for classes found inside the base directory
	 * @return The classes
	 * @throws ClassNotFoundException
	 */
	private static List<Class<?>> findClasses(File directory, String packageName) throws ClassNotFoundException {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		if (!directory.exists()) {
			return classes;
		}
		File[] files = directory.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				// Recursion builds the dotted name of each subdirectory, so subpackages are
				// included here too.
				classes.addAll(findClasses(file, packageName + "." + file.getName()));
			} else if (file.getName().endsWith(".class")) {
				classes.add(Class.forName(packageName + '.' + file.getName().substring(0, file.getName().length() - 6)));
			}
		}
		return classes;
	}
	
	public static ZebraImageI invokeZebraImageFactory_getImage(String imagePath) throws IOException {

		ClassLoader cl = Thread.currentThread().getContextClassLoader();                     
 		
		try {
			// The factory is resolved by name at run time, so this class compiles without it.
			Class<?> clazz =  cl.loadClass("com.zebra.sdk.graphics.ZebraImageFactory");
			Method method = clazz.getMethod("getImage", new Class[]{String.class});
			Object result = method.invoke(null, imagePath);

	        return (ZebraImageI)result;
	 
		} catch (Exception e) {
			// Any failure is rethrown as an IOException with the message of the wrapped cause.
			// This covers a missing class, the factory's own exception and a failed cast.
			throw new IOException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
 		} 
	}	
	
	public static ZebraImageI invokeZebraImageFactory_getImage(InputStream inputStream) throws IOException {

		ClassLoader cl = Thread.currentThread().getContextClassLoader();                     

		try {
			Class<?> clazz =  cl.loadClass("com.zebra.sdk.graphics.ZebraImageFactory");
			Method method = clazz.getMethod("getImage", new Class[]{InputStream.class});
			Object result = method.invoke(null, inputStream);
 	
	        return (ZebraImageI)result;
	 
		} catch (Exception e) {
			throw new IOException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
		}	
	}	
}
