/* Stand-in for the maker's motive.utilities.javascript.JavaScriptValidatorError (not available); written from its callers in this repository. */
package motive.utilities.javascript;

/** What JavaScriptValidator.validateScript reports about an invalid script. */
public class JavaScriptValidatorError {

    private String errorMessage;
    private String originalScript;
    private String transformedScript;
    private int line;
    private int column;

    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }

    public String getOriginalScript() { return originalScript; }
    public void setOriginalScript(String originalScript) { this.originalScript = originalScript; }

    public String getTransformedScript() { return transformedScript; }
    public void setTransformedScript(String transformedScript) { this.transformedScript = transformedScript; }

    public int getLine() { return line; }
    public void setLine(int line) { this.line = line; }

    public int getColumn() { return column; }
    public void setColumn(int column) { this.column = column; }
}
