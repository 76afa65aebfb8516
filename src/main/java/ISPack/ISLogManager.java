package ISPack;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RootLogger;

/**
 * A log4j logger repository of ISPack's own, used when the application server has replaced the
 * default one (JBoss log manager bridge), so that ISlog4j.properties configures ISPack's loggers.
 */
public class ISLogManager {
	private static final Hierarchy REPOSITORY = new Hierarchy(new RootLogger(Level.DEBUG));

	public static Logger getLogger(String Name) {
		return REPOSITORY.getLogger(Name);
	}

	public static LoggerRepository getLoggerRepository() {
		return REPOSITORY;
	}
}
