/*
 * Checked exception, so callers must catch or declare it; each constructor passes its message and
 * cause to Exception unchanged.
 */
package edu.harvard.dsg.sgoryachev.ngram.exceptions;

/**
 * NGramException class handles all Ngram related exceptions.
 * 
 */
public class NGramException extends Exception
{
	/**
	 * Changing this value makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1532541923056694028L;

	public NGramException() {
		super();
	}

	public NGramException(String message) {
		super(message);
	}

	public NGramException(String message, Throwable cause) {
		super(message, cause);
	}

	public NGramException(Throwable cause) {
		super(cause);
	}
}
