package torvatra.io.filepersistence;

import java.io.Serializable;
import java.util.List;

import torvatra.cache.CacheConfigEntry;
import torvatra.cache.CacheManagerFactory;
import torvatra.cache.ICacheConfig;
import torvatra.cache.ICacheManager;
import torvatra.cache.IMapCache;
import torvatra.cache.strategy.CacheStrategyFactory;
import torvatra.io.filepersistence.impl.FileContentPersistenceCacheDAOImpl;
import torvatra.io.filepersistence.impl.FileContentPersistenceDAOImpl;
import torvatra.io.filepersistence.impl.FileContentPersistenceDAORegistry;
import torvatra.io.filepersistence.impl.IFileContentPersistenceDAOImpl;
import torvatra.io.filepersistence.listener.IFileContentPersistenceListener;
import torvatra.logger.Logger;
import torvatra.util.Assert;

/**
 * The file content persistence factory to create instances of the {@link IFileContentPersistenceDAO} class.
 * 
 */
public final class FileContentPersistenceFactory
{
	private static final Logger log = Logger.getLogger(FileContentPersistenceFactory.class);
	
	/**
	 * Package-private so the inner close listener can reach it. This one manager is shared by
	 * every DAO this factory creates.
	 */
	ICacheManager cacheManager;

	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
	 * makes that happen once across threads.
	 */
	private static class HOLDER
	{
		static final FileContentPersistenceFactory INSTANCE = new FileContentPersistenceFactory();	
	}
	
	/**
	 * Create the persistence entry factory
	 */
	private FileContentPersistenceFactory()
	{
		// All DAOs from this factory share this single cache manager named "filepersistence". Each
		// DAO adds its own cache entry to the manager's config.
		cacheManager = CacheManagerFactory.getInstance().createCacheManager("filepersistence");
	}
	
	/**
	 * Get the instance of this factory.
	 * 
	 * @return the instance
	 */
	public static FileContentPersistenceFactory getInstance()
	{
		return HOLDER.INSTANCE;
	}
	
	/**
	 * Will create a new file content peristence dao (with null values for the maxCacheSizeInMemory, maxSize, timeout
	 * and listeners parameters).<br>
	 * 
	 * @param basePath
	 *            the base path of the file persistence
	 * @param context
	 *            the context for which the file content persistence dao should be created
	 * @param name
	 *            the name for which the file content persistence dao should be created
	 * @return the new file content persistence dao
	 */
	public <K extends Serializable, V extends Serializable> IFileContentPersistenceDAO<K, V> createFileContentPersistenceDAO(String basePath, String context, String name)
	{
		return createFileContentPersistenceDAO(basePath, context, name, null, null, null, null);
	}

	/**
	 * Will create a new file content peristence dao (with null values for the maxCacheSizeInMemory, maxSize and timeout
	 * parameters).<br>
	 * 
	 * @param basePath
	 *            the base path of the file persistence
	 * @param context
	 *            the context for which the file content persistence dao should be created
	 * @param name
	 *            the name for which the file content persistence dao should be created
	 * @param listeners
	 *            a list with listeners, which will receive the events
	 * @return the file content persistence dao
	 */
	public <K extends Serializable, V extends Serializable> IFileContentPersistenceDAO<K, V> createFileContentPersistenceDAO(String basePath, String context, 
	                                                                                             String name, List<IFileContentPersistenceListener<K, V>> listeners)
	{
		return createFileContentPersistenceDAO(basePath, context, name, null, null, null, listeners);
	}

	/**
	 * Will create a new file content peristence dao (with null values for the maxCacheSizeInMemory, maxSize and
	 * listeners parameters).<br>
	 * 
	 * @param basePath
	 *            the base path of the file persistence
	 * @param context
	 *            the context for which the file content persistence dao should be created
	 * @param name
	 *            the name for which the file content persistence dao should be created
	 * @param timeout
	 *            the timeout for writing or reading an entry from this dao (use <i>null</i> or -1) for no timeout
	 * @return the file content persistence dao
	 */
	public <K extends Serializable, V extends Serializable> IFileContentPersistenceDAO<K, V> createFileContentPersistenceDAO(String basePath, String context, String name,
																			 Long timeout)
	{
		return createFileContentPersistenceDAO(basePath, context, name, null, null, timeout, null);
	}

	/**
	 * Will create a new file content peristence dao (with null values for the maxCacheSizeInMemory, maxSize).<br>
	 * 
	 * @param basePath
	 *            the base path of the file persistence
	 * @param context
	 *            the context for which the file content persistence dao should be created
	 * @param name
	 *            the name for which the file content persistence dao should be created
	 * @param timeout
	 *            the timeout for writing or reading an entry from this dao (use <i>null</i> or -1) for no timeout
	 * @param listeners
	 *            a list with listeners, which will receive the events
	 * @return the file content persistence dao
	 */
	public <K extends Serializable, V extends Serializable> IFileContentPersistenceDAO<K, V> createFileContentPersistenceDAO(String basePath, String context, String name,
	                                                                                         Long timeout, List<IFileContentPersistenceListener<K, V>> listeners)
	{
		return createFileContentPersistenceDAO(basePath, context, name, null, null, timeout, listeners);
	}

	/**
	 * Will create a new file content peristence dao.<br>
	 * 
	 * @param basePath
	 *            the base path of the file persistence
	 * @param context
	 *            the context for which the file content persistence dao should be created
	 * @param name
	 *            the name for which the file content persistence dao should be created
	 * @param inputMaxCacheSizeInMemory
	 *            the maximum cache size in memory
	 * @param inputMaxSize
	 *            the maximum size of the created file content persistence dao
	 * @param inputTimeout
	 *            the timeout for writing or reading an entry from this dao (use <i>null</i> or -1) for no timeout
	 * @param listeners
	 *            a list with listeners, which will receive the events
	 * @return the file content persistence dao
	 */
	@SuppressWarnings("unchecked")
    public <K extends Serializable, V extends Serializable> IFileContentPersistenceDAO<K, V> createFileContentPersistenceDAO(String basePath, String context, String name,
	                                                                                  Long inputMaxCacheSizeInMemory, Long inputMaxSize, Long inputTimeout,
	                                                                                  List<IFileContentPersistenceListener<K, V>> listeners)
	{
		// Context and name form the registry id "context@name", so empty values are rejected
		// before anything is registered or configured.
		Assert.isNotEmpty(context, IllegalArgumentException.class, "Invalid empty context.");
		Assert.isNotEmpty(name, IllegalArgumentException.class, "Invalid empty name.");
		
		log.info("Create a new file content peristsnce dao [" + context + "@" + name + "].");

		// init parameters
		long maxSize  = (inputMaxSize != null && inputMaxSize.longValue() > 0) ? inputMaxSize.longValue() : Long.MAX_VALUE;
	    // Null or non-positive inputs fall back to defaults: maxSize becomes Long.MAX_VALUE, the
	    // in-memory size becomes 1 and the timeout becomes -1 (none). So a timeout of 0 also means
	    // no timeout, while 5000 stays 5000.
	    long maxCacheSizeInMemory = (inputMaxCacheSizeInMemory != null && inputMaxCacheSizeInMemory.longValue() > 0) ? inputMaxCacheSizeInMemory.longValue() : 1;
	    long timeout = (inputTimeout != null && inputTimeout.longValue() > 0) ? inputTimeout.longValue() : -1;

	    String id = FileContentPersistenceDAORegistry.createFileContentPersistenceIdentifier(context, name);
	    
		// now lets create the used persistence object (dao/dto concepet)
	    // The constructor registers context@name, and it throws IllegalStateException while an
	    // unclosed DAO with that id exists, before the cache of that DAO is touched.
	    IFileContentPersistenceDAOImpl<K, V> dao = new FileContentPersistenceDAOImpl<K, V>(context, name);

		// now create the entry in our map
	    log.debug("Create new cache entry: " + id);

	    // create the cache
	    ICacheConfig cacheConfig = cacheManager.getConfig();
	    // The cache entry is keyed by the id context@name, so DAOs of one name in other contexts
	    // keep caches of their own.
	    CacheConfigEntry entry = new CacheConfigEntry(CacheStrategyFactory.MapCacheType.LRU, id, maxSize, timeout);
	    entry.setMaxCacheSizeInMemory(maxCacheSizeInMemory);
	    entry.setUsePersistence(true);
	    entry.setFilePath(basePath);
	    // Schema and entity names must equal context and name. The cache DAO finds its file
	    // content DAO through the registry id built from them, and throws IllegalStateException if
	    // nothing is registered under it.
	    entry.setSchemaName(context);
	    entry.setEntityName(name);
	    // The cache manager is given this class only by name, so it creates the cache DAO instance
	    // itself. That instance links back to the file content DAO through the registry.
	    entry.setCachePersistenceDAOImplClassname(FileContentPersistenceCacheDAOImpl.class.getName());
	    cacheConfig.addCache(entry);
	    // Re-initialising makes the shared manager pick up the entry just added.
	    cacheManager.init(cacheConfig);
	    log.debug("Cache initialized with persistence: " + entry.getCachePersistenceDAOImplClassname() + "(" + id + ")");
	    
	    // The close listener is added before any caller listener, so on CLOSE it runs first and the
	    // cache entry is already removed when caller listeners are notified.
	    dao.addListener(new CloseFileContentPersistenceListerner<K, V>());
	    
		// A null listener list is allowed, and null entries inside it are skipped by addListener.
		if (listeners != null)
		{
			for (IFileContentPersistenceListener<K, V> listener : listeners)
			{
				dao.addListener(listener);
			}
		}
		
		// The DAO is constructed and registered before the cache is fetched, so a cache DAO
		// initialised for this cache can find it by id.
		IMapCache<K, V> mapCache = cacheManager.getMapCache(id);
		dao.setMapCache(mapCache);
		
		return dao;
	}

	/**
	 * Will remove the cache
	 */
	class CloseFileContentPersistenceListerner<K extends Serializable, V extends Serializable> implements IFileContentPersistenceListener<K, V>
	{
		/**
		 * {@inheritDoc}
		 */
		public void notify(FileContentPersistenceAction action, String schemaName, String entityName, Long identifier, K key, V value)
		{
			// Only CLOSE is handled and other actions are ignored. schemaName and entityName are the
			// DAO's context and name, whose id is the cache name used at creation, so this removes
			// that DAO's cache entry and re-initialises the shared manager.
			if (FileContentPersistenceAction.CLOSE.equals(action))
			{
				ICacheConfig c = cacheManager.getConfig();
			    if (c != null)
			    {
			    	c.removeCache(FileContentPersistenceDAORegistry.createFileContentPersistenceIdentifier(schemaName, entityName));
			    }
			    cacheManager.init(c);
			}
		}
		
	}
}
