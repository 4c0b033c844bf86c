package edu.harvard.dsg.sgoryachev.ngram.exceptions;

/**
 * ConfigException signals an invalid or unreadable configuration of the
 * N-Gram component (its parameters, keywords, stopwords or filter expressions).
 * 
 */
public class ConfigException extends NGramException
{
	public ConfigException(String message) {
		super(message);
	}
}
