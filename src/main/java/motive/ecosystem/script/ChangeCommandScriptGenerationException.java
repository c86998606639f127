package motive.ecosystem.script;

/**
 * This exception is raised when a problem is encountered generating
 * a change command script from a discovery script.
 */
public class ChangeCommandScriptGenerationException extends Exception {
    public ChangeCommandScriptGenerationException() {
    }

    public ChangeCommandScriptGenerationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChangeCommandScriptGenerationException(String message) {
        super(message);
    }

    public ChangeCommandScriptGenerationException(Throwable cause) {
        super(cause);
    }
}
