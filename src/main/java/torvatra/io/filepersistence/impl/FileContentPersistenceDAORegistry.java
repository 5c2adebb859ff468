package torvatra.io.filepersistence.impl;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.logger.Logger;

/**
 * The file content persistence dao registry.
 * 
 */
public final class FileContentPersistenceDAORegistry
{
	private static final Logger log = Logger.getLogger(FileContentPersistenceDAORegistry.class);
	
	/**
	 * Keyed by "context@name" and created on the first register call. It holds only file content
	 * DAOs, never cache DAOs.
	 */
	private Map<String, IFileContentPersistenceDAOImpl> fileContentPersistenceDaoMap = new ConcurrentHashMap<String, IFileContentPersistenceDAOImpl>();
	
	
	private static class HOLDER
	{
		static final FileContentPersistenceDAORegistry INSTANCE = new FileContentPersistenceDAORegistry();	
	}
	
	/**
	 * Create the persistence entry registry
	 */
	private FileContentPersistenceDAORegistry()
	{
		super();
	}
	
	/**
	 * Get the instance of this registry.
	 * 
	 * @return the instance
	 */
	public static FileContentPersistenceDAORegistry getInstance()
	{
		return HOLDER.INSTANCE;
	}


	/**
	 * Register the file content persistence dao.
	 *
	 * @param dao
	 *            the file content persistence dao to register
	 */
	public <K extends Serializable, V extends Serializable> void register(IFileContentPersistenceDAOImpl<K, V> dao) throws IllegalStateException
	{
		if (fileContentPersistenceDaoMap == null)
		{
			fileContentPersistenceDaoMap = new ConcurrentHashMap<String, IFileContentPersistenceDAOImpl>();
		}
		String id = createFileContentPersistenceIdentifier(dao.getContext(), dao.getName());
		log.info("Register file content persistence dao " + id + "...");
		// Only one DAO per id is allowed. A second register with the same context and name fails
		// until deRegister removes the first; the check and the put are one step.
		if(fileContentPersistenceDaoMap.putIfAbsent(id,  dao) != null)
		{
			throw new IllegalStateException("The file content persistence dao [" + id + "] is already registered!");
		}
	}


	/**
	 * Register the file content persistence cache dao.
	 *
	 * @param schemaName
	 *            the schema name
	 * @param entityName
	 *            the entity name 
	 * @param dao
	 *            the file content persistence cache dao to link with its registered file content persistence dao
	 */
	public <K extends Serializable, V extends Serializable> void register(String schemaName, String entityName, 
	                                                                    FileContentPersistenceCacheDAOImpl<K, V> dao) throws IllegalStateException
	{
		if (fileContentPersistenceDaoMap == null)
		{
			fileContentPersistenceDaoMap = new ConcurrentHashMap<String, IFileContentPersistenceDAOImpl>();
		}
		String id = createFileContentPersistenceIdentifier(schemaName, entityName);
		log.info("Register file content persistence cache dao " + id + "...");
		// The file content DAO must be registered before its cache DAO. The cache DAO is only
		// linked to it, never stored in the map.
		IFileContentPersistenceDAOImpl fileContentPersistenceDao = fileContentPersistenceDaoMap.get(id);
		if(fileContentPersistenceDao == null)
		{
			throw new IllegalStateException("The file content persistence dao [" + id + "] could not be found!");
		}
		dao.setFileContentPersistenceDAO(fileContentPersistenceDao);
	}

	/**
	 * De-register the given schema and entity name.
	 *
	 * @param schemaName
	 *            the schema name
	 * @param entityName
	 *            the entity name
	 */
	public void deRegister(String schemaName, String entityName)
	{
		String id = createFileContentPersistenceIdentifier(schemaName, entityName);
		log.info("Deregister file content persistence " + id + "...");
		// Unknown ids and an empty registry are ignored without error.
		if (fileContentPersistenceDaoMap != null)
		{
			fileContentPersistenceDaoMap.remove(id);
		}
	}
	
	/**
	 * Create the cache identifer of the file entity.
	 *
	 * @param schemaName
	 *            the schema name
	 * @param entityName
	 *            the entity name
	 * @return the identifier
	 */
	public static String createFileContentPersistenceIdentifier(String schemaName, String entityName)
	{
		// Example: ("orders", "items") gives "orders@items".
		return schemaName + "@" + entityName;
	}
}
