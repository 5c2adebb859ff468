package torvatra.io.filepersistence.impl;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import torvatra.cache.impl.dao.ICachePersistenceContentConverter;
import torvatra.cache.impl.dao.converter.DefaultCachePersistenceContentConverter;
import torvatra.cache.impl.dao.dto.FileContent;
import torvatra.cache.impl.dao.file.FilePersistenceCacheDAO;
import torvatra.io.filepersistence.listener.IFileContentPersistenceListener;
import torvatra.logger.Logger;
import torvatra.util.ByteArray;

/**
 * The file content persistence cache dao implementation.
 * <p>
 * For more information look at {@link torvatra.cache.impl.dao.file.FilePersistenceCacheDAO}
 * <p>
 * Additional this implementation is able to fire events to its responsible {@link IFileContentPersistenceDAOImpl}
 * instance. This is done via the {@link IFileContentPersistenceListener} interface.
 * 
 */
public class FileContentPersistenceCacheDAOImpl<K extends Serializable, V extends Serializable> extends FilePersistenceCacheDAO
{
	/** The logger instance */
	private static final Logger log = Logger.getLogger(FileContentPersistenceCacheDAOImpl.class);
	
	/**
	 * Null until the registry links it during init, and null again after releaseResource.
	 * prepareKeyList skips INIT events while it is null.
	 */
	private IFileContentPersistenceDAOImpl<K, V> fileContentPersistenceDao;
	
	/**
	 * Turns stored key and value bytes back into K and V objects for INIT events.
	 */
	private ICachePersistenceContentConverter<K, V> cachePersistenceContentConverter;
	
	/**
	 * Constructor of the file persistence dao (will enable the verbose logging and set the default content converter).
	 */
	public FileContentPersistenceCacheDAOImpl()
	{
		// The factory configures this class only by class name, so it relies on this no-argument
		// constructor.
		super();
		setVerbose(true);
		this.fileContentPersistenceDao = null;
		this.cachePersistenceContentConverter = new DefaultCachePersistenceContentConverter<K, V>();
	}
	
	/**
	 * Will link this instance with its registered file content persistence dao and initialize it.
	 * 
	 * @param filePath
	 *            the file path
	 * @param schemaName
	 *            the schema name
	 * @param entityName
	 *            the entity name 
	 * @param maxEntries
	 *            if the number of entries is higher then the maxEntries value, a new file transaction log file will be created
	 * @param maxNumberOfEntriesInMemory
	 *            the maximum number of transactions/cache entries to keep in memory
	 * @return true if the dao is initialized
	 * @throws IllegalArgumentException
	 *             if something is wrong with the given directory or the transaction log file path
	 * @throws IOException
	 * 			   if the instance could not be initialized correctly	
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean init(String filePath, String schemaName, String entityName, long maxEntries, 
	                    Long maxNumberOfEntriesInMemory) throws IllegalArgumentException, IOException
	{
	    // Linking happens before super.init, so prepareKeyList calls made while loading can
	    // already fire INIT events. Registration throws IllegalStateException if no file content
	    // DAO is registered for schemaName@entityName.
	    log.debug("Register " + FileContentPersistenceDAORegistry.createFileContentPersistenceIdentifier(schemaName, entityName));
		FileContentPersistenceDAORegistry.getInstance().register(schemaName, entityName, this);
		
		// call super
		return super.init(filePath, schemaName, entityName, maxEntries, maxNumberOfEntriesInMemory);
	}
	
	/**
	 * Will release all resources and free the memory.
	 */
	@Override
	public synchronized void releaseResource()
	{
		super.releaseResource();
		// Unlinking stops INIT events after release. The file content DAO itself stays registered
		// until it is closed.
		this.fileContentPersistenceDao = null;
	}
	
	/**
	 * Reads the value for the given key from the file store
	 * 
	 * @param key
	 *            the identifier of the file entry
	 * @return the read entry
	 */
	@Override
	public synchronized ByteArray read(long key)
	{
		// call the super method and return the value
		return super.read(key);
	}
	
	/**
	 * Writes the given value to the given cache
	 * 
	 * @param identifier
	 *            the identifier of the file entry
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 * @param fromDate
	 *            the date from which the value should be used
	 * @param toDate
	 *            the date to which the value should be used
	 * @param newEntry
	 *            if true, we will insert the entry to the cache, if false will update the entry in the cache
	 */
	@Override
	public synchronized void write(long identifier, ByteArray key, ByteArray value, Date fromDate, Date toDate, boolean newEntry)
	{
		// call the super method
		super.write(identifier, key, value, fromDate, toDate, newEntry);
	}
	
	/**
	 * Will read the given key from the file transaction log file entry and placing them on the result map
	 * 
	 * @param fileContent
	 *            the file content entry
	 * @param resultMap
	 *            the result map which will be filled with the keys (identifier, key)
	 */
	@Override
	protected void prepareKeyList(FileContent fileContent, Map<Long, ByteArray> resultMap)
	{
		// place the key into the given result map
		resultMap.put(fileContent.getIdentifier(), fileContent.getKey());
		// inform the listeners about the loaded entry
		if (fileContentPersistenceDao != null && fileContentPersistenceDao.hasListeners())
		{
			// Entries are converted only when listeners exist, so loading without listeners builds
			// no K or V objects. The value converter also receives the entry identifier.
			K key = cachePersistenceContentConverter.convertToKeyObject(fileContent.getKey());
			V value = cachePersistenceContentConverter.convertToValueObject(fileContent.getIdentifier(), fileContent.getValue());
			fileContentPersistenceDao.notifyListeners(IFileContentPersistenceListener.FileContentPersistenceAction.INIT, key, value);
		}
	}
	
	/**
	 * Sets the file content persistence dao this cache dao
	 * 
	 * @param fileContentPersistenceDao
	 *            the file content persistence dao
	 */
	public void setFileContentPersistenceDAO(IFileContentPersistenceDAOImpl<K, V> fileContentPersistenceDao)
	{
		log.debug("Set the file content persistence dao...");
		this.fileContentPersistenceDao = fileContentPersistenceDao;
	}
}
