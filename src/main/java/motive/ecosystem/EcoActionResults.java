/*
 * Holds the outcome of one submitted action and turns it into a value that can be displayed. For
 * client-side actions, actionData holds a model reference id as bytes, and getActionResultValue
 * uses that id to look up a default value or default error in the attached Snapshot; list results
 * are reshaped into a String[][] table. For server-side actions, the actionData bytes are returned
 * as text. The isHTML and isError flags are kept across storage only through the query-parameter
 * map: preSave copies them in as strings and postLoad reads them back, so preSave must run before
 * storing and postLoad after loading.
 */
package motive.ecosystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class EcoActionResults implements IPersistable {

	private long dbId = -1;

	private int dbVersion = 0;

	String name;

	String description;

	String actionId;

	String actionType;

	String mimeType;

	Date submissionDate;

	String clusterId;

	String overlayId;

	/**
	 * Set by setError, by getResultFromBlueprint when the blueprint has no default value, and by
	 * postLoad from the stored query parameter.
	 */
	boolean isError = false;

	Snapshot blueprint;

	/**
	 * For client-side actions these bytes are the model reference id; for server-side actions they
	 * are the result text. Both are decoded with new String(byte[]), which uses the platform
	 * default charset.
	 */
	private byte actionData[];

	private byte actionResult[];

	Date creationDate;

	Date lastModifiedDate;

	/**
	 * The map is created here, and initializeBusinessAttributes recreates it before any access if
	 * it has become null.
	 */
	private Map businessAttributes = new HashMap();

	private Map queryParams = new HashMap();

	private boolean isHtml = false;

	private Date loadedIntoCacheDate;

	public static final String ACTION_TYPE_CLIENT_SIDE = "Client Side Action";

	public static final String ACTION_TYPE_SERVER_SIDE = "Server Side Action";

	public static final String IS_HTML = "isHTML";

	public static final String IS_ERROR = "isError";

	public byte[] getActionData() {

		return this.actionData;
	}

	public void setActionData(byte[] actionData) {

		this.actionData = actionData;
	}

	public String getActionId() {

		return this.actionId;
	}

	public void setActionId(String actionId) {

		this.actionId = actionId;
	}

	public String getActionType() {

		return this.actionType;
	}

	public void setActionType(String actionType) {

		this.actionType = actionType;
	}

	/**
	 * Returns an error String, a String[][] table, a plain String, some other blueprint value, or
	 * null, depending on the action type and on what the blueprint holds.
	 */
	public Object getActionResultValue() {

		Object actionResult = null;

		// Only client-side actions consult the blueprint, so blueprint must be set before this is
		// called for them.
		if (this.getActionType().equals(ACTION_TYPE_CLIENT_SIDE)) {
			String modelRefId = new String(this.getActionData());
			if (isError()) {
				// The error text is returned directly and skips the table conversion below.
				actionResult = getErrorFromBlueprint(modelRefId);
				return actionResult;
			} else {
				// If the blueprint has no default value, this call also sets isError and returns
				// the error text, which then takes the String branch below.
				actionResult = getResultFromBlueprint(modelRefId);
			}
		}
		if (actionResult != null) {
			if (actionResult instanceof List) {
				List results = (List) actionResult;
				Object firstItem = results.get(0);
				String[][] resultString;
				// Rows made from maps get one extra header row, so the array is sized at size + 1.
				// For example, two maps with keys a and b give a header {a, b} followed by two
				// value rows.
				if (firstItem instanceof Map) {
					resultString = new String[results.size() + 1][];
				} else {
					resultString = new String[results.size()][];
				}
				if (firstItem instanceof Map) {
					// Header names come from the first map's key set, and a null key becomes
					// "Column n" with n as its 1-based position. Value rows follow each map's own
					// key order, so they line up with the header only when every map iterates its
					// keys in the same order.
					Set keys = ((Map) firstItem).keySet();
					int k = 0;
					resultString[0] = new String[keys.size()];
					Iterator jt = keys.iterator();
					while (jt.hasNext()) {
						String key = (String) jt.next();
						if (key == null) {
							key = "Column " + (k + 1);
						}
						resultString[0][k++] = key;
					}
					int i = 1;
					Iterator it = results.iterator();
					while (it.hasNext()) {
						Object item = it.next();
						// Items that are not maps are skipped, and i counts only the rows actually
						// written; the bound check keeps i inside the array.
						if (item instanceof Map) {
							Set keySet = ((Map) item).keySet();
							int j = 0;
							if (i < results.size() + 1) {
								resultString[i] = new String[keySet.size()];
								Iterator jt1 = keySet.iterator();
								while (jt1.hasNext()) {
									String value = (String) ((Map) item)
											.get((String) jt1.next());
									// A missing or null value is shown as the literal text "null".
									if (value == null) {
										value = "null";
									}
									resultString[i][j++] = value;
								}
								i++;
							}
						}
					}
				} else if (firstItem instanceof String) {
					// Each string becomes a one-cell row, so ["x", "y"] becomes {{"x"}, {"y"}}.
					int i = 0;
					Iterator it = results.iterator();
					while (it.hasNext()) {
						resultString[i] = new String[1];
						resultString[i++][0] = (String) it.next();
					}
				}
				return resultString;
			} else if (actionResult instanceof String) {
				return actionResult.toString();
			} else {
				return actionResult;
			}
		} else if (this.getActionType().equals(ACTION_TYPE_SERVER_SIDE)) {
			if (this.getActionData() != null) {
				return new String(this.getActionData());
			}
		}
		return null;
	}

	/**
	 * Joins the error type and the error message with a newline; for example, type "Timeout" and
	 * message "no reply" give "Timeout\nno reply". Returns null when the blueprint has no default
	 * error for the id.
	 */
	public Object getErrorFromBlueprint(String modelRefId) {

		String errorMessage = null;
		SnapshotError blueprintError = this.blueprint
				.getDefaultError(modelRefId);
		if (blueprintError != null) {
			errorMessage = blueprintError.getErrorType() + "\n"
					+ blueprintError.getErrorMessage();
			return errorMessage;
		}
		return null;
	}

	/**
	 * This and the next three helpers decode actionData as the model reference id on every call
	 * and read one part of the default error. Message and type fall back to "", while additional
	 * info and stack trace fall back to null.
	 */
	public Object getErrorMessageFromBlueprint() {

		SnapshotError blueprintError = this.blueprint
				.getDefaultError(new String(this.getActionData()));
		if (blueprintError != null) {
			return blueprintError.getErrorMessage();
		}
		return "";

	}

	public Object getErrorAdditionalInfo() {

		SnapshotError blueprintError = this.blueprint
				.getDefaultError(new String(this.getActionData()));
		if (blueprintError != null) {
			return blueprintError.getAdditionalInfo();
		}

		return null;

	}

	public Object getErrorStackTraceElements() {

		SnapshotError blueprintError = this.blueprint
				.getDefaultError(new String(this.getActionData()));
		if (blueprintError != null) {
			return blueprintError.getStackTraceElements();
		}

		return null;

	}

	public Object getErrorTypeFromBlueprint() {

		SnapshotError blueprintError = this.blueprint
				.getDefaultError(new String(this.getActionData()));
		if (blueprintError != null) {
			return blueprintError.getErrorType();
		}

		return "";

	}

	/**
	 * A missing default value is treated as an error, which changes isError as a side effect.
	 */
	public Object getResultFromBlueprint(String modelRefId) {

		Object bpResult = null;
		SnapshotValue bpVal = null;

		bpVal = this.blueprint.getDefaultValue(modelRefId);
		if (bpVal != null) {
			bpResult = bpVal.getValue();
		} else {
			setError(true);
			bpResult = getErrorFromBlueprint(modelRefId);
		}
		return bpResult;
	}

	public byte[] getActionResult() {

		return this.actionResult;
	}

	public void setActionResult(byte[] actionResult) {

		this.actionResult = actionResult;
	}

	public boolean isHTML() {

		return this.isHtml;
	}

	public void setIsHTML(boolean isHtml) {

		this.isHtml = isHtml;
	}

	public Snapshot getBlueprint() {

		return this.blueprint;
	}

	public void setBlueprint(Snapshot blueprint) {

		this.blueprint = blueprint;
	}

	public String getClusterId() {

		return this.clusterId;
	}

	public void setClusterId(String contextId) {

		this.clusterId = contextId;
	}

	public String getDescription() {

		return this.description;
	}

	public void setDescription(String description) {

		this.description = description;
	}

	public String getMimeType() {

		return this.mimeType;
	}

	public void setMimeType(String mimeType) {

		this.mimeType = mimeType;
	}

	public String getName() {

		return this.name;
	}

	public void setName(String name) {

		this.name = name;
	}

	public Date getSubmissionDate() {

		return this.submissionDate;
	}

	public void setSubmissionDate(Date submissionDate) {

		this.submissionDate = submissionDate;
	}

	public void setVersion(String version) {

		throw new UnsupportedOperationException();
	}

	public String getVersion() {

		throw new UnsupportedOperationException();
	}

	public void setCreatorId(String creatorId) {

		throw new UnsupportedOperationException();
	}

	public String getCreatorId() {

		throw new UnsupportedOperationException();
	}

	public void write(OutputStream stream) throws IOException {

		throw new UnsupportedOperationException();
	}

	public void init(InputStream stream) throws IOException, SAXException {

		throw new UnsupportedOperationException();
	}

	public void write(Writer writer) throws IOException {

		throw new UnsupportedOperationException();
	}

	public void init(Reader reader) throws IOException, SAXException {

		throw new UnsupportedOperationException();
	}

	public XmlDocumentReader getReader() {

		throw new UnsupportedOperationException();
	}

	public XmlDocumentWriter getWriter() {

		throw new UnsupportedOperationException();
	}

	public Document toDOM() {

		throw new UnsupportedOperationException();
	}

	public String toXML() {

		throw new UnsupportedOperationException();
	}

	/**
	 * Stores the flags as the strings "true" or "false" under the IS_HTML and IS_ERROR keys,
	 * replacing any earlier values.
	 */
	public void preSave() {

		addQueryParameter(IS_HTML, Boolean.toString(this.isHTML()));
		addQueryParameter(IS_ERROR, Boolean.toString(this.isError()));
	}

	public void postLoad() {

		// Boolean.valueOf(String) yields false for null or for anything other than "true"
		// (ignoring case), so a missing parameter loads as false.
		setIsHTML(Boolean.valueOf(getQueryParameter(IS_HTML)));
		setError(Boolean.valueOf(getQueryParameter(IS_ERROR)));
	}

	public Date getCreationDate() {

		return this.creationDate;
	}

	public void setCreationDate(Date creationDate) {

		this.creationDate = creationDate;
	}

	public Date getLastModifiedDate() {

		return this.lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {

		this.lastModifiedDate = lastModifiedDate;
	}

	public long getDbId() {

		return this.dbId;
	}

	public void setDbId(long dbId) {

		this.dbId = dbId;
	}

	public int getDbVersion() {

		return this.dbVersion;
	}

	public void setDbVersion(int dbVersion) {

		this.dbVersion = dbVersion;
	}

	/**
	 * Every query-parameter accessor calls this guard first, so those accessors still work when
	 * the map is null.
	 */
	private void initializeQueryParams() {

		if (this.queryParams == null) {
			queryParams = new HashMap();
		}
	}

	private void initializeBusinessAttributes() {

		if (this.businessAttributes == null) {
			this.businessAttributes = new HashMap();
		}
	}

	public void addQueryParameter(String paramName, String paramValue) {

		initializeQueryParams();
		queryParams.put(paramName, paramValue);
	}

	/**
	 * Always true, so callers may rely on the query-parameter methods below.
	 */
	public boolean supportsQueryParams() {

		return true;
	}

	public void removeQueryParameter(String queryName) {

		initializeQueryParams();
		queryParams.remove(queryName);
	}

	public String getQueryParameter(String queryName) {

		initializeQueryParams();
		return (String) queryParams.get(queryName);
	}

	/**
	 * The result is a new list built from the key set, so changing it does not alter the stored
	 * parameters.
	 */
	public List getQueryParamNames() {

		initializeQueryParams();
		return new ArrayList(queryParams.keySet());
	}

	public void addBusinessAttribute(String attrName, Object value) {

		initializeBusinessAttributes();
		this.businessAttributes.put(attrName, value);
	}

	public Object getBusinessAttribute(String attrName) {

		initializeBusinessAttributes();
		return this.businessAttributes.get(attrName);
	}

	public void removeBusinessAttribute(String attrName) {

		initializeBusinessAttributes();
		this.businessAttributes.remove(attrName);
	}

	public List getBusinessAttributeNames() {

		initializeBusinessAttributes();
		return new ArrayList(this.businessAttributes.keySet());
	}

	public String getOverlayId() {

		return overlayId;
	}

	public void setOverlayId(String overlayId) {

		this.overlayId = overlayId;
	}

	public boolean isError() {

		return isError;
	}

	public void setError(boolean isError) {

		this.isError = isError;
	}

}
