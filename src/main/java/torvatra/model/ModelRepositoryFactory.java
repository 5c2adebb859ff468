package torvatra.model;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;

import torvatra.logger.LogInformation;
import torvatra.model.impl.FileModelRepository;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.impl.WritableOOModelRepositoryImpl;
import torvatra.model.webservice.IWritableWSModelRepository;
import torvatra.model.webservice.wsdl.v12.impl.WritableWSModelRepositoryImpl;

/**
 * Factory for instantiate a IModelRepository. <br>
 *
 * @see IModelRepository
 */
public class ModelRepositoryFactory {
	/**
	 * Held only weakly, so the factory can be collected when no caller keeps it and a new one is
	 * created on the next call; callers must not rely on getting the same instance.
	 */
	private static Reference<ModelRepositoryFactory> ref;

	/**
	 * Gets the current instance.
	 * 
	 * @return the instance.
	 */
	public synchronized static ModelRepositoryFactory getInstance() {
		ModelRepositoryFactory factory = null;
		if (ref != null) {
			factory = ref.get();
		}
		if (factory == null) {
			factory = new ModelRepositoryFactory();
			ref = new WeakReference<>(factory);
		}
		return factory;
	}

	/**
	 * Gets or creates a IWritableOOModelRepository.
	 * 
	 * @param logInfo information about the class which is calling.
	 * @param outputModels where to look up the requested model repository or if not found a new model repository should be added
	 *            after creation (via {@link IModelRepositories#addModelRepository(IModelRepository)})
	 * @param modelName the model name
	 * @param fileName the model file name
	 * @param modelType the model type
	 * @param version the model version
	 * @return the repository
	 */
	public IWritableOOModelRepository getWritableOOModelRepository(LogInformation logInfo,
			IModelRepositories outputModels, String modelName, String fileName, ModelType modelType, IModelVersion version) {

		// The lookup passes null as first argument and uses only type and version; modelName and
		// fileName matter only when a new repository is built. outputModels and modelType must not
		// be null.
		IModelRepository rep = outputModels.getModelRepository(null, modelType, version);
		// A repository of another kind found for the same type and version is not returned; a new
		// one is created and added next to it.
		if (rep != null && rep instanceof IWritableOOModelRepository) {
			return (IWritableOOModelRepository)rep;
		}
		
		// The same instant is passed twice to the model information of the new repository.
		Date now = new Date();
		IWritableOOModelRepository r = new WritableOOModelRepositoryImpl(logInfo, new ModelInformationImpl(modelName, fileName, null, null,
				null, now, now, modelType, version), modelType.getFileExtension());
		outputModels.addModelRepository(r);
		return r;
	}

	/**
	 * Gets or creates a IWritableWSModelRepository.
	 * 
	 * @param logInfo information about the class which is calling.
	 * @param outputModels where to look up the requested model repository or if not found a new model repository should be added
	 *            after creation (via {@link IModelRepositories#addModelRepository(IModelRepository)})
	 * @param modelName the model name
	 * @param fileName the model file name
	 * @param modelType the model type
	 * @param version the model version
	 * @return the repository
	 */
	public IWritableWSModelRepository getWritableWebServiceModelRepository(LogInformation logInfo, IModelRepositories outputModels,
			String modelName, String fileName, ModelType modelType, IModelVersion version) {

		IModelRepository rep = outputModels.getModelRepository(null, modelType, version);
		if (rep != null && rep instanceof IWritableWSModelRepository) {
			return (IWritableWSModelRepository)rep;
		}
		
		Date now = new Date();
		// Unlike the OO variant, no file extension is passed to the new repository.
		IWritableWSModelRepository r = new WritableWSModelRepositoryImpl(logInfo, new ModelInformationImpl(modelName, fileName, null, null,
				null, now, now, modelType, version));
		outputModels.addModelRepository(r);
		return r;
	}

	/**
	 * Gets or creates a FileModelRepository.
	 * 
	 * @param <T> the type of the model
	 * @param name the model repository name
	 * @param fileName the model file name
	 * @param outputModels where to look up the requested model repository or if not found a new model repository should be added
	 *            after creation (via {@link IModelRepositories#addModelRepository(IModelRepository)})
	 * @param modelType the model type
	 * @param version the model version
	 * @return the repository
	 */
	public <T> FileModelRepository<T> getFileModelRepository(String name, String fileName, IModelRepositories outputModels,
			ModelType modelType, IModelVersion version) {

		IModelRepository rep = outputModels.getModelRepository(null, modelType, version);
		if (rep != null && rep instanceof FileModelRepository) {
			// Unchecked cast: the element type T of a found repository is not verified.
			return (FileModelRepository)rep;
		}
		
		Date now = new Date();
		FileModelRepository<T> r = new FileModelRepository<>(new ModelInformationImpl(name, fileName, null, null, null, now, now, modelType, version));
		outputModels.addModelRepository(r);
		return r;
	}

}
