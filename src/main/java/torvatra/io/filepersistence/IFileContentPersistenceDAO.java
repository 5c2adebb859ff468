package torvatra.io.filepersistence;

import java.io.IOException;
import java.io.Serializable;

import torvatra.io.filepersistence.listener.IFileContentPersistenceListener;

/**
 * The file persistence data access object interface.
 * 
 * @param <K> the key type
 * @param <V> the value type
 */
public interface IFileContentPersistenceDAO<K extends Serializable, V extends Serializable>
{
	/**
	 * Get the context.
	 *
	 * @return the context
	 */
	String getContext();

	/**
	 * Get the name.
	 *
	 * @return the name
	 */
	String getName();

	/**
	 * Read an entry for the given key.
	 * 
	 * @param key
	 *            the key
	 * @return the value of the given key or null
	 * @throws IOException
	 *             if the value could not be read
	 */
	V read(K key) throws IOException ;
		
	/**
	 * Write the value to the given key.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 * @throws IOException
	 *             if the value could not be written
	 */
	void write(K key, V value) throws IOException ;
	
	/**
	 * Write the value (with timeout) to the given key.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 * @param timeout
	 *            the timeout of the write operation
	 * @throws IOException
	 *             if the value could not be written
	 */
	void write(K key, V value, long timeout) throws IOException ;

	/**
	 * Delete the key.
	 * 
	 * @param key
	 *            the key
	 * @throws IOException
	 *             if the value could not be deleted
	 */
	void delete(K key) throws IOException ;

	/**
	 * Clear the file content
	 * @throws IOException
	 *             if the file content could not bec leared
	 */
	void clear() throws IOException;

	/**
	 * Close the file content peristence.
	 * @throws IOException
	 *             if the file content could not be closed
	 */
	void close() throws IOException ;
	
	/**
	 * Add the listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	void addListener(IFileContentPersistenceListener<K, V> listener);
}
