/*
 * Turns a class name taken from a map entry into a ServiceHandler by reflection, and also stores a
 * Context and a ServiceSpec. The constructor only saves its two arguments; instantiateHandler is
 * static and reads neither field.
 */
package app.service;

import android.app.Service;
import android.content.Context;

import androidx.annotation.Nullable;

import app.core.error.LoaderException;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class ServiceLoader {
	public final Context context;
	public final ServiceSpec config;

	public ServiceLoader(Context context, ServiceSpec config) {
		this.context = context;
		this.config = config;
	}

	/**
	 * Instantiates the class named by the entry's value; the key is not used. A missing class
	 * yields null; a class that is not a ServiceHandler, or has no accessible no-argument
	 * constructor, throws LoaderException.
	 */
	@Nullable
	public static ServiceHandler instantiateHandler(
		Map.Entry<String, String> entry) {
		final String clazzName = entry.getValue();
		Class<? extends ServiceHandler> clazz;
		try {
			// asSubclass throws ClassCastException when the class does not implement
			// ServiceHandler, so such a class never reaches construction.
			clazz = Class.forName(clazzName).asSubclass(ServiceHandler.class);
			try {
				// getDeclaredConstructor also finds non-public constructors, but calling one that
				// is not accessible throws IllegalAccessException, caught below.
				return clazz.getDeclaredConstructor()
					.newInstance();
			}
			catch (IllegalAccessException e) {
				throw new LoaderException(
					String.format("Could not instantiate %s.", clazzName), e);
			}
			catch (InstantiationException e) {
				throw new LoaderException(
					String.format("Could not instantiate %s.", clazzName), e);
			}
			catch (NoSuchMethodException e) {
				throw new LoaderException(String.format("Could not instantiate %s",
					clazzName), e);
			}
			catch (InvocationTargetException e) {
				// An exception thrown inside the handler's constructor arrives wrapped in
				// InvocationTargetException and is kept as the cause.
				throw new LoaderException(String.format("Could not instantiate %s",
					clazzName), e);
			}
		}
		catch (ClassNotFoundException e) {
			// Callers must check for null here.
			return null;
		}
		catch (ClassCastException e) {
			// No cause is attached here.
			throw new LoaderException(
				String.format("Class %s is not an instance of %s",
					clazzName, ServiceHandler.class.getName()));
		}
	}

	public static class ServiceConfig implements ServiceSpec {
		public final Class<? extends Service> serviceClass;

		public ServiceConfig(
			Class<? extends Service> serviceClass
		) {
			this.serviceClass = serviceClass;
		}
	}

	/**
	 * Marker type with no members.
	 */
	public interface ServiceSpec {

	}
}
