package torvatra.model;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StackTrace;
import torvatra.util.StackTraceElement;
import torvatra.util.StringHelper;

/**
 * Provides the result of a model transformation.
 */
public class ModelGeneratorResult implements LogInformation, Serializable {
	private static final long serialVersionUID = -524774956696502281L;
	/**
	 * Width reserved for the type label in getErrorsAsString; the indent of later entries adds the
	 * length of " +" to it.
	 */
	private static final int DEFAULT_HEADER_LENGTH = 7;
	private final static String BLOCK_INDENT = StringHelper.prepareString(10, ' ').toString();
	private final static Logger log = Logger.getLogger(ModelGeneratorResult.class);

	/**
	 * errorMap and changes stay null until the first message or change is added, so every reader
	 * treats null as "nothing recorded".
	 */
	private LogInformation logInfo;
	private Map<ErrorType, ErrorList> errorMap;
	private Map<String, IModelElement> changes;

	/**
	 * Enumeration for the different error types.
	 */
	public enum ErrorType {
		/** info */
		INFO,
		/** warn */
		WARN,
		/** error */
		ERROR
	}

	/**
	 * Constructor.
	 * 
	 * @param logInfo information about the class which is calling.
	 */
	public ModelGeneratorResult(LogInformation logInfo) {
		this.logInfo = logInfo;
		this.errorMap = null;
		this.changes = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torvatra.logger.LogInformation#getLogInformation()
	 */
	@Override
	public String getLogInformation() {
		if (logInfo == null) {
			return null;
		}
		return logInfo.getLogInformation();
	}

	/**
	 * Checks if there are errors with the given error type.
	 * 
	 * @param type the ErrorType.
	 * @return <code>true</code> if there exist errors, otherwise <code>false</code>.
	 */
	public boolean hasErrors(ErrorType type) {
		if (errorMap == null) {
			return false;
		}
		if (!errorMap.containsKey(type)) {
			return false;
		}
		ErrorList list = errorMap.get(type);
		// A type present with an empty list still counts as having no messages.
		return (!list.isEmpty());
	}

	/**
	 * Checks if there are any errors.
	 * 
	 * @return <code>true</code> if exists any errors, otherwise <code>false</code>.
	 */
	public boolean hasErrors() {
		if (errorMap == null) {
			return false;
		}

		ErrorType[] types = ErrorType.values();
		for (int i = 0; i < types.length; i++) {
			if (hasErrors(types[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if there are any changes.
	 * 
	 * @return <code>true</code> if exists changes, otherwise <code>false</code>.
	 */
	public boolean hasChanges() {
		if (changes == null) {
			return false;
		}
		return (!changes.isEmpty());
	}

	/**
	 * Gets the errors as a list for the given type.
	 * 
	 * @param type the ErrorType
	 * @return the error list or <code>null</code>.
	 */
	public List<String> getErrors(ErrorType type) {
		if (errorMap == null) {
			return null;
		}
		if (!errorMap.containsKey(type)) {
			return null;
		}
		ErrorList list = errorMap.get(type);
		// Returns the stored list itself, not a copy, so changes made by the caller show up in
		// this result; null means no message of this type.
		return list.getList();
	}

	/**
	 * Converts the errors to a string for the given type.
	 * 
	 * @param type the ErrorType
	 * @param maxLineLength the maximum output line length
	 * @return the error string
	 */
	public String getErrorsAsString(ErrorType type, int maxLineLength) {
		if (!hasErrors(type)) {
			return "";
		}

		List<String> list = getErrors(type);
		String ident = " +";
		StringBuilder b = new StringBuilder();
		// hasErrors guarantees at least one entry here, so the header is always written.
		int size = list.size();
		if (size > 0) {
			b.append(StringHelper.getFormatedHeaderData(ident, "" + type, DEFAULT_HEADER_LENGTH, "", -1, false, false,
					false));
			for (int i = 0; i < size; i++) {
				if (i > 0) {
					// Aligns later entries under the first one: with ident " +" and a header
					// length of 7 this is 9 spaces.
					b.append(StringHelper.prepareString(ident.length() + DEFAULT_HEADER_LENGTH, ' ').toString());
				}

				String prepareText = StringHelper.getFormatedBlockString(BLOCK_INDENT, "-" + list.get(i), "\n",
						maxLineLength, true, false, true, ' ');
				b.append(prepareText);

				// An entry that wrapped onto several lines gets an extra line break to set it
				// apart from the next one.
				if (prepareText.indexOf('\n') >= 0) {
					b.append("\n");
				}

				// No line break after the last entry, so the caller decides how the block ends.
				if (i < size - 1) {
					b.append("\n");
				}
			}
		}
		return b.toString();
	}

	/**
	 * Gets all model elements changes. <br>
	 * 
	 * @return the map ordered by the given change description String (e.g. used to describe the action to clearly identify what
	 *         action what done).
	 */
	public Map<String, IModelElement> getChanges() {
		return changes;
	}

	/**
	 * Adds an info message.
	 * 
	 * @param text the error text
	 */
	public void addInfo(String text) {
		addMessage(ErrorType.INFO, text, null);
	}

	/**
	 * Adds an info message.
	 * 
	 * @param text the error text
	 * @param t the exception to print
	 */
	public void addInfo(String text, Throwable t) {
		addMessage(ErrorType.INFO, text, t);
	}

	/**
	 * Adds an warning message.
	 * 
	 * @param text the error text
	 */
	public void addWarn(String text) {
		addMessage(ErrorType.WARN, text, null);
	}

	/**
	 * Adds an warning message.
	 * 
	 * @param text the error text
	 * @param t the exception to print
	 */
	public void addWarn(String text, Throwable t) {
		addMessage(ErrorType.WARN, text, t);
	}

	/**
	 * Adds an error.
	 * 
	 * @param text the error text
	 */
	public void addError(String text) {
		addMessage(ErrorType.ERROR, text, null);
	}

	/**
	 * Adds an error.
	 * 
	 * @param text the error text
	 * @param t the exception to print
	 */
	public void addError(String text, Throwable t) {
		addMessage(ErrorType.ERROR, text, t);
	}

	/**
	 * Adds an message.
	 * 
	 * @param errorType the message type
	 * @param error the message
	 * @param t the exception to print or <code>null</code>.
	 */
	public void addMessage(ErrorType errorType, String error, Throwable t) {
		StackTraceElement[] stackElements = null;
		// Keeps at most four frames, taken from the end of the returned array in reverse order;
		// with six elements, indices 5, 4, 3 and 2 are kept.
		StackTraceElement[] elements = StackTrace.getTraceElements(4);
		if ((elements != null) && (elements.length > 0)) {
			int size = elements.length;
			if (size > 4) {
				size = 4;
			}
			stackElements = new StackTraceElement[size];
			stackElements[0] = elements[elements.length - 1];
			if (size > 1) {
				stackElements[1] = elements[elements.length - 2];
				if (size > 2) {
					stackElements[2] = elements[elements.length - 3];
					if (size > 3) {
						stackElements[3] = elements[elements.length - 4];
					}
				}
			}
		}

		ErrorType type = errorType;
		// A message without a type is recorded as an error.
		if (type == null) {
			type = ErrorType.ERROR;
		}

		// Nothing is recorded or logged when both text and exception are missing; with only the
		// text missing, the stored message starts with "null".
		if ((error == null) && (t == null)) {
			return;
		}

		StringBuilder message = new StringBuilder();
		message.append(error);
		if (t != null) {
			message.append('\n');
			message.append("EXCEPTION: ");
			message.append(t.getMessage());
			message.append('\n');

			StringWriter stackTrace = new StringWriter();
			t.printStackTrace(new PrintWriter(stackTrace));
			message.append(stackTrace.toString());
		}

		if (errorMap == null) {
			errorMap = new NaturalOrderMap<>();
		}

		ErrorList list = errorMap.get(type);
		if (list == null) {
			list = new ErrorList();
		}

		// Only the plain text is logged here, without the exception details added to the stored
		// message.
		logOccurrence(type, error, stackElements);

		list.add(message.toString());
		// The put is needed because a newly created list is not yet in the map. Lists in the map
		// therefore always hold at least one message.
		errorMap.put(type, list);
	}

	/**
	 * Logs the error/warning occurrence
	 * 
	 * @param type the type
	 * @param error the error message
	 * @param stackElements the occurrence stack
	 */
	protected void logOccurrence(ErrorType type, String error, StackTraceElement[] stackElements) {
		StringBuilder occurrence = new StringBuilder();
		String typeStr = "Added " + type + ": ";
		occurrence.append(typeStr + error);
		occurrence.append("\n");
		occurrence.append(StringHelper.prepareString(typeStr.length(), " "));
		occurrence.append("==>occurred: ");
		if (stackElements != null && stackElements.length > 0) {
			for (int i = 0; i < stackElements.length; i++) {
				if (i > 0) {
					// Continuation lines align under the first frame: 13 is the length of
					// "==>occurred: ", so for "Added ERROR: " (13 characters) the indent is 26
					// spaces.
					occurrence.append("\n" + StringHelper.prepareString(typeStr.length() + 13, " "));
				}
				occurrence.append(stackElements[i].getClassName());
				if (stackElements[i].getMethodName() != null) {
					occurrence.append("." + stackElements[i].getMethodName());
				}
				occurrence.append(":" + stackElements[i].getLineNumber());
			}
		} else {
			occurrence.append("Unknown");
		}
		if (ErrorType.ERROR.equals(type)) {
			log.debug(this, occurrence);
		} else {
			log.debug(this, occurrence);
		}
	}

	/**
	 * Updates (adds) a model element.
	 * 
	 * @param id the changing description (used for reference, must be unique for every call!). <br>
	 *            (e.g. used to describe the action to clearly identify what action what done).
	 * @param modelElement the model element.
	 */
	public void addChange(String id, IModelElement modelElement) {
		if (changes == null) {
			changes = new NaturalOrderMap<>();
		}
		// A repeated id replaces the element stored earlier under it.
		changes.put(id, modelElement);
	}

	/**
	 * Adds another model transformation result to this one.
	 * 
	 * @param result the model transformation result
	 */
	public void addResult(ModelGeneratorResult result) {
		if (result == null) {
			return;
		}
		if (!result.hasChanges() && !result.hasErrors()) {
			return;
		}

		// errors
		if (result.errorMap != null) {
			if (errorMap == null) {
				errorMap = new NaturalOrderMap<>();
			}
			// Messages are re-added through addMessage, so each is logged again with the current
			// call stack; exception details are already part of the copied text and are not
			// appended a second time.
			for (ErrorType t : result.errorMap.keySet()) {
				ErrorList list = result.errorMap.get(t);
				if (list != null) {
					for (String m : list.getList()) {
						addMessage(t, m, null);
					}
				}
			}
		}

		// changes
		if (result.changes != null) {
			if (changes == null) {
				changes = new NaturalOrderMap<>();
			}
			// Ids already present here are overwritten by the element from the other result.
			for (String id : result.changes.keySet()) {
				addChange(id, result.changes.get(id));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("[ModelTransfromationResult:");
		buffer.append(" changes: ");
		if (changes == null) {
			buffer.append("(null)");
		} else {
			buffer.append(changes.keySet());
		}
		ErrorType[] types = ErrorType.values();
		for (int i = 0; i < types.length; i++) {
			buffer.append("" + types[i] + ": ");
			buffer.append(getErrors(types[i]));
		}
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * Helper class to hold a list of error / warning messages.
	 */
	class ErrorList implements Serializable {
		private static final long serialVersionUID = 3915823019744904443L;
		List<String> list;

		/**
		 * Constructor
		 */
		public ErrorList() {
		}

		/**
		 * Adds an error message.
		 * 
		 * @param message the error message.
		 */
		public void add(String message) {
			if (list == null) {
				list = new ArrayList<>();
			}
			list.add(message);
		}

		/**
		 * Gets the list with the error messages.
		 * 
		 * @return the list.
		 */
		public List<String> getList() {
			return list;
		}

		/**
		 * Checks if the list is empty.
		 * 
		 * @return <code>true</code> if it is empty, otherwise <code>false</code>.
		 */
		public boolean isEmpty() {
			return (list == null || list.isEmpty());
		}

	}
}
