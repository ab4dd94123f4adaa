/*
 * Static helpers for a LoadRunner Enterprise plugin. They check endpoint and test-source property
 * maps and turn them into an LREDetailsModel; the two-map getLREDetails builds on the
 * endpoint-only overload and then adds domain, project and execution parameters. Failures are
 * reported by pulling the deepest cause message out of a PcException and wrapping it in an ERROR
 * test suite result. Run ids are kept in a string map split over size-limited entries: the base
 * key PluginConstants.RUN_IDS, then "RUN_IDS_1", "RUN_IDS_2" and so on.
 * updateExecutionContextWithRunIds writes these entries and getRunIds reads them back in the same
 * order.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.utils;

import com.ca.cdd.plugins.loadrunnerenterprise.exceptions.LoadRunnerEnterpriseException;
import com.ca.cdd.plugins.loadrunnerenterprise.model.LREDetailsModel;
import com.ca.cdd.plugins.shared.exceptions.PluginInvalidInputException;
import com.ca.cdd.plugins.shared.validators.URLValidator;
import com.ca.rp.plugins.dto.model.TestCaseResult;
import com.ca.rp.plugins.dto.model.TestSuite;
import com.ca.rp.plugins.dto.model.TestSuiteResult;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuiteExecutionStatus;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.PcException;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.PostRunAction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginUtils {

	private static final Logger logger = LoggerFactory.getLogger(PluginUtils.class);

	/**
	 * Null or empty input is rejected here with a LoadRunnerEnterpriseException. Only non-empty
	 * values reach URLValidator, which reports format errors under the given label.
	 */
	public static void validateURL(String loadRunnerUrl) {
		if (StringUtils.isEmpty(loadRunnerUrl)) {
			logger.error("LoadRunner Enterprise URL is empty");
			throw new LoadRunnerEnterpriseException("LoadRunner Enterprise URL is empty");
		}
		URLValidator.validateURL("LoadRunner Enterprise URL", loadRunnerUrl);
	}

	/**
	 * Fails when the key is missing or its value is empty or only whitespace. The message names
	 * the display label, not the map key.
	 */
	public static void validateRequiredProperty(Map<String, String> properties, String propertyKey, String propertyDisplayName) {
		if(StringUtils.isBlank(properties.get(propertyKey))) {
			throw new LoadRunnerEnterpriseException(String.format("%s is required", propertyDisplayName));
		}
	}

	/**
	 * Walks the cause chain to the deepest throwable and returns that throwable's message, which
	 * may be null. The loop stops when getCause returns null or returns the same object, which
	 * guards against a throwable that is its own cause.
	 */
	public static String getCause(Exception e) {
		Throwable cause = null;
		Throwable result = e;
		while(null!=(cause=result.getCause())  && result!=cause ) {
			result=cause;
		}
		return result.getMessage();
	}
	
	/**
	 * defaultString turns a null deepest-cause message into "", so lastIndexOf is always called on
	 * a non-null string. A colon at the very end yields "".
	 */
	public static String getErrorCode(PcException e) {
		String exceptionMessage = StringUtils.defaultString(getCause(e));
		// The error code is the text after the last colon, so "Request failed: 1234" gives "1234".
		// A message without a colon, or no message, gives "".
		int colonIndex = exceptionMessage.lastIndexOf(":");
		if(colonIndex != -1 && colonIndex < exceptionMessage.length()) {
			return exceptionMessage.substring(colonIndex + 1).trim();
		}
		else {
			return "";
		}
	}

	/**
	 * The endpoint map is validated first, so endpoint errors are reported before any missing
	 * domain or project. Both domain and project must be non-empty.
	 */
	public static LREDetailsModel getLREDetails(Map<String, String> endPointProperties, Map<String, String> testSourceProperties) {
		LREDetailsModel inputModel=getLREDetails(endPointProperties);
		String domain=testSourceProperties.get(PluginConstants.DOMAIN);
		String project=testSourceProperties.get(PluginConstants.PROJECT);
		if(StringUtils.isEmpty(domain)){
			throw new LoadRunnerEnterpriseException("Domain is required");
		}
		if(StringUtils.isEmpty(project)){
			throw new LoadRunnerEnterpriseException("Project is required");
		}
		inputModel.setDomain(domain);
		inputModel.setProject(project);

		getExecutionParameterDetails(testSourceProperties, inputModel);
		return inputModel;
	}

	/**
	 * A missing or empty post-run action defaults to DO_NOTHING. Any other value must match a
	 * PostRunAction value, ignoring case, or a PluginInvalidInputException is thrown.
	 */
	public static void getExecutionParameterDetails(Map<String, String> testSourceProperties, LREDetailsModel inputModel) {
		String postRunAction=testSourceProperties.get(PluginConstants.POST_RUN_ACTION);
		PostRunAction pRunAction=PostRunAction.DO_NOTHING;
		if(!StringUtils.isEmpty(postRunAction)) {
			pRunAction=getPostRunAction(postRunAction);
			if(pRunAction==null) {
				throw new PluginInvalidInputException(PluginConstants.POST_RUN_ACTION, postRunAction,
						PluginInvalidInputException.InvalidationReason.VALUE_NOT_IN_ENUMERATION);
				
			}
		}
		inputModel.setPostRunAction(pRunAction);
		
		String timeSlotDuration=testSourceProperties.get(PluginConstants.TIME_SLOT_DURATION);
		if(StringUtils.isNotEmpty(timeSlotDuration)) {
			// The parsed array holds minutes at index 0 and hours at index 1, so it is passed as
			// (index 1, index 0) to match the argument order of the default (0, 30) below. For
			// example, "1 hour 15 min" gives [15, 1].
			int[] timeArray = extractTimeFromTimeString(timeSlotDuration);
			inputModel.setTimeSlotDuration(timeArray[1], timeArray[0]);
		}else {
			inputModel.setTimeSlotDuration(0, 30);
		}
		
		// Boolean.valueOf is true only for "true" in any case; a missing key or any other text
		// gives false.
		boolean useVudMode=Boolean.valueOf(testSourceProperties.get(PluginConstants.USE_VUDMODE));
		inputModel.setUseVudMode(useVudMode);
	}

	/**
	 * A null or empty map is rejected. A blank auth method defaults to BASIC; otherwise the value
	 * is upper-cased and must name an AuthenticationMethod constant, so "sso" selects SSO.
	 */
	public static LREDetailsModel getLREDetails(Map<String, String> endPointProperties) {
		if(MapUtils.isEmpty(endPointProperties)) {
			logger.error("Endpoint properties are empty");
			throw new LoadRunnerEnterpriseException("Endpoint properties are empty");
		}

		String authTypeString = endPointProperties.get(PluginConstants.AUTH_METHOD);
		AuthenticationMethod authMethod = null;
		if (StringUtils.isBlank(authTypeString)) {
			authMethod = AuthenticationMethod.BASIC;
		} else {

			if (!EnumUtils.isValidEnum(AuthenticationMethod.class, authTypeString.toUpperCase())) {
				throw new PluginInvalidInputException(PluginConstants.AUTH_METHOD, authTypeString,
						PluginInvalidInputException.InvalidationReason.VALUE_NOT_IN_ENUMERATION);
			} else {
				authMethod = EnumUtils.getEnum(AuthenticationMethod.class, authTypeString.toUpperCase());
			}
		}

		String username;
		String password;
		// Starts true and is cleared only in the non-SSO branch.
		boolean isSSOAuth = true;

		// With SSO, the client id and secret are stored in the model's username and password
		// fields. Every other method requires a real username and password.
		if (AuthenticationMethod.SSO.equals(authMethod)) {
			// client is registered to use SSO
			validateRequiredProperty(endPointProperties,PluginConstants.CLIENTIDKEY, "Client ID Key");
			validateRequiredProperty(endPointProperties,PluginConstants.CLIENTSECRETKEY, "Client Secret Key");

			username = endPointProperties.get(PluginConstants.CLIENTIDKEY);
			password = endPointProperties.get(PluginConstants.CLIENTSECRETKEY);
		} else {
			validateRequiredProperty(endPointProperties,PluginConstants.USERNAME, "Username");
			validateRequiredProperty(endPointProperties,PluginConstants.PASSWORD, "Password");

			username = endPointProperties.get(PluginConstants.USERNAME);
			password = endPointProperties.get(PluginConstants.PASSWORD);
			isSSOAuth = false;
		}

		// The URL is checked after the credentials, so missing credentials are reported first. The
		// tenant id is optional and may be null.
		String lreServerUrl = endPointProperties.get(PluginConstants.URL);
		validateURL(lreServerUrl); //throws URL validation exception
		String tenantId = endPointProperties.get(PluginConstants.TENANTID);

		LREDetailsModel inputModel = new LREDetailsModel();
		inputModel.setLreServerUrl(lreServerUrl);
		inputModel.setTenantId(tenantId);
		inputModel.setIsSSOAuth(isSSOAuth);
		inputModel.setUsername(username);
		inputModel.setPassword(password);
		// The proxy settings are copied only when USE_PROXY is "true" (case-insensitive);
		// otherwise the model's proxy fields are left untouched.
		if (Boolean.valueOf(endPointProperties.get(PluginConstants.USE_PROXY))) {
			inputModel.setProxyUrl(endPointProperties.get(PluginConstants.PROXY_URL));
			inputModel.setProxyUser(endPointProperties.get(PluginConstants.PROXY_USERNAME));
			inputModel.setProxyPassword(endPointProperties.get(PluginConstants.PROXY_PASSWORD));
		}

		return inputModel;
	}

	/**
	 * A null or empty list throws. Every suite must have a non-empty external id, and the first
	 * suite without one aborts the check.
	 */
	public static void validateExecutionInputs(final List<TestSuite> testSuites) {
		if(null!=testSuites && testSuites.size()>=1) {
			for(TestSuite suite:testSuites) {
				if(StringUtils.isEmpty(suite.getExternalId())){
					logger.error("Got null/empty external id:{}");
					throw new LoadRunnerEnterpriseException(String.format("Testsuite:%s information is not proper, missing id details", suite.getName()));
				}
			}
		}else {
			logger.error("No test suites to run ");
			throw new LoadRunnerEnterpriseException("Empty test suite list");
		}
	}

	/**
	 * Every non-digit becomes a space and runs of spaces collapse, leaving only the number tokens.
	 * With two or more numbers, the first is hours and the second is minutes, and any extra
	 * numbers are ignored: "2h 30m" gives [30, 2]. A single number counts as minutes when the text
	 * ends in "minutes", "min" or a digit ("45" gives [45, 0]); otherwise it counts as hours ("3
	 * hours" gives [0, 3]). Text with no digits gives [0, 0].
	 */
	public static int[] extractTimeFromTimeString(String timeString) {
		int[] intArray={0, 0};
		timeString=timeString.trim();
		String str = timeString.replaceAll("[^\\d]", " "); 
		str = str.trim();
		str = str.replaceAll(" +", " "); 
		if(str.equals("")) {
			return intArray;
		}else {
			String[] time=str.split(" ");
			if(time.length==2 || time.length>2) {
				intArray[0]=Integer.parseInt(time[1]);
				intArray[1]=Integer.parseInt(time[0]);
			}else if(time.length<2) {
				// timeString is trimmed and contains at least one digit here, so charAt on the
				// last index is in range.
				if(timeString.toLowerCase().endsWith("minutes") || timeString.toLowerCase().endsWith("min") || Character.isDigit(timeString.charAt(timeString.length() - 1))){
					intArray[0]=Integer.parseInt(time[0]);
				}else {
					intArray[1]=Integer.parseInt(time[0]);
				}
			}
		}


		return intArray;
	}

	/**
	 * Parse postRunAction into corresponding PostRunAction type value
	 * @param actionValue 
	 */
	public static PostRunAction getPostRunAction(String actionValue) {

		// Matches on each constant's getValue(), ignoring case. The result is null when nothing
		// matches, including null input, because equalsIgnoreCase(null) is false.
		for(PostRunAction action:PostRunAction.values()) {
			if(action.getValue().equalsIgnoreCase(actionValue)) {
				return action;
			}
		}

		return	null;
	}

	public static String getPluginReportLocation(String executorId) {

		// Always joins with forward slashes, e.g. user.home "/home/x" and id "42" give
		// "/home/x/projects/42".
		return System.getProperty("user.home")+"/projects/"+executorId;
	}

	/**
	 * Compares external ids as ints, so "9" sorts before "10". An id that is not numeric throws
	 * NumberFormatException.
	 */
	public static int sortByExternalId(TestSuite t1,TestSuite t2) {

		int id1 = Integer.parseInt(t1.getExternalId());
		int id2 = Integer.parseInt(t2.getExternalId());

		return Integer.compare(id1, id2);
	}

	public static String getLinkUrl(String baseUrl,int runId,String testSuiteName) {

		try {
			// Only the suite name is form-encoded, so "My Test" becomes "My+Test"; baseUrl is
			// inserted as given. Java always supports UTF-8, so the catch is not expected to run.
			return String.format("%s/Loadtest/pcx-tab/tab-worker?type=4&runId=%d&name=%s", baseUrl,runId,URLEncoder.encode(testSuiteName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}


	/**
	 * Builds an ERROR suite holding one ERROR test case, both keyed by the suite's external id.
	 * Start and end share one timestamp, so the recorded duration is zero. The message is the
	 * deepest cause message with its request prefix removed.
	 */
	public static TestSuiteResult getErrorTestSuiteResult(TestSuite suite, PcException e){
		TestSuiteResult testSuiteResult = new TestSuiteResult();
		testSuiteResult.setId(suite.getExternalId());
		testSuiteResult.setTestSuiteId(suite.getExternalId());

		long suiteStartTime = System.currentTimeMillis();

		TestCaseResult testCaseResult = new TestCaseResult();
		testCaseResult.setExternalId(suite.getExternalId());
		testCaseResult.setId(suite.getExternalId());
		testCaseResult.setName(suite.getName());
		testCaseResult.setExecutionStartDate(suiteStartTime);
		testCaseResult.setExecutionEndDate(suiteStartTime);
		testCaseResult.setExecutionStatus(TestCaseResult.TestCaseStatus.ERROR);
		String resultMessage=getErrorMessage(getCause(e));
		testCaseResult.setResultMessage(resultMessage);

		testSuiteResult.setExecutionDetailedStatusDescription(resultMessage);
		testSuiteResult.setExecutionStatusDescription("Error running test");
		testSuiteResult.setTestSuiteExecutionStatus(PluginTestSuiteExecutionStatus.ERROR);
		testSuiteResult.setExecutionStartDate(suiteStartTime);
		testSuiteResult.setExecutionEndDate(suiteStartTime);
		testSuiteResult.addTestCaseResult(testCaseResult);

		return testSuiteResult;

	}
	
	/**
	 * "executeRequest exception: timeout" becomes "timeout". Null, empty or unprefixed messages
	 * are returned unchanged.
	 */
	public static String getErrorMessage(String errorMessage) {
		
		if(StringUtils.isNotEmpty(errorMessage)) {
			String preText="executeRequest exception:";
			if(errorMessage.startsWith(preText)) {
				errorMessage=errorMessage.substring(preText.length()).trim();
			}
		}
		
		return errorMessage;
	}

	/**
	 * Reads the base entry, then "RUN_IDS_1" up to one less than the number of keys that start
	 * with the base prefix. For example, {RUN_IDS="1,2", RUN_IDS_1="3"} counts two keys and yields
	 * [1, 2, 3]. This relies on the numbered keys running from 1 with no gaps, as getNextEntryKey
	 * assigns them. With no base entry the result is empty. Empty segments such as a trailing
	 * comma are skipped.
	 */
	public static List<Integer> getRunIds(Map<String, String> executionContext) {
		
		List<Integer> runIdList=new ArrayList<Integer>();
		String startingEntry=executionContext.get(PluginConstants.RUN_IDS);
		
		if(startingEntry!=null) {
			int i=0;
			for(String key :executionContext.keySet()) {
				if(key.startsWith(PluginConstants.RUN_IDS)) {
					i++;
				}
			}
			
			List<Integer> list=Stream.of(startingEntry.split(","))
					.filter(a -> a.length()>0).map(a -> Integer.parseInt(a))
					.collect(Collectors.toList());
			runIdList.addAll(list);
			
			
			for(int j=1;j<i;j++) {
				String key="RUN_IDS_"+j;
				 list=Stream.of(executionContext.get(key).split(","))
						.filter(a -> a.length()>0).map(a -> Integer.parseInt(a))
						.collect(Collectors.toList());
				 runIdList.addAll(list);
			}
		}
		
		return runIdList;
	}
	
	
	/**
	 * @param executionContext existing execution context to be updated with run ids
	 * @param runIdsToAdd run ids to add to the context
	 * @param maxValueLength max size of a RUN_IDS value
	 * @param rewriteValues indicates whether existing context entries with runIds will be overwritten. if true, then we will remove all entries with key=RUN_IDS_<number> from context
	 * @return with updated executionContext object
	 */
	
	public static Map<String, String> updateExecutionContextWithRunIds(Map<String, String> executionContext, List<Integer> runIdsToAdd, int maxValueLength, boolean rewriteValues){
		
		String existingRunIds=null;
		// Without rewriting, new ids are appended to the highest-numbered entry. With rewriting,
		// every prefixed key is removed first, so the current key computed next falls back to the
		// base key.
		if(!rewriteValues) {
			existingRunIds=executionContext.get(getCurrentEntryKey(executionContext));
		}else {
			removeExistingRunIdsFromExecutionContext(executionContext);
		}
		 String currentEntryKey = getCurrentEntryKey(executionContext);
		 
		 existingRunIds=existingRunIds!=null?existingRunIds:"";
		 String currentRunIds=runIdsToAdd.stream().map(a -> String.valueOf(a)).collect(Collectors.joining(","));
		 
		// The +1 accounts for the comma that joins the old and new lists. If the values fit, all
		// ids go into one entry. Otherwise a window [startIndex, endIndex) grows one id at a time;
		// when the joined value exceeds maxValueLength, the window shrinks by one, is written, and
		// a new numbered key starts with no existing ids. Example with max 5, an empty context and
		// ids [10, 20, 30]: "10,20" fits, "10,20,30" does not, so RUN_IDS="10,20"; then "30" fits
		// and ends the loop, and it is written after the loop as RUN_IDS_1="30".
		if(currentRunIds.length()+existingRunIds.length()+1>maxValueLength) {
			int startIndex=0, endIndex=1;
				do {
					List<Integer> tmpList=Stream.of(existingRunIds.split(",")).filter(a -> a.length()>0).map(a -> Integer.parseInt(a)).collect(Collectors.toList());
					tmpList.addAll(runIdsToAdd.subList(startIndex, endIndex));
					String tmp=tmpList.stream().map(a -> String.valueOf(a)).collect(Collectors.joining(","));
					if(tmp.length()<=maxValueLength) {
						endIndex++;
						if(endIndex>runIdsToAdd.size()) {
							endIndex=runIdsToAdd.size();
							break;
						}
					}else {
						endIndex--;
						tmpList=Stream.of(existingRunIds.split(",")).filter(a -> a.length()>0).map(a -> Integer.parseInt(a)).collect(Collectors.toList());
						tmpList.addAll(runIdsToAdd.subList(startIndex, endIndex));
						executionContext.put(currentEntryKey, tmpList.stream().map(a -> String.valueOf(a)).collect(Collectors.joining(",")));
						
						startIndex=endIndex;
						endIndex++;
						if(endIndex>runIdsToAdd.size()) {
							endIndex=runIdsToAdd.size();
						}
						// Called after the put, so the new key is one past the highest numbered
						// key now in the map.
						currentEntryKey=getNextEntryKey(executionContext);
						existingRunIds="";
						
						
					}

				}while(startIndex<runIdsToAdd.size());

			// Writes the last window, which the loop leaves unwritten when it exits through the
			// break.
			List<Integer>tmpList=Stream.of(existingRunIds.split(",",-1)).filter(a -> a.length()>0).map(a->Integer.parseInt(a)).collect(Collectors.toList());
			tmpList.addAll(runIdsToAdd.subList(startIndex, endIndex));

			executionContext.put(currentEntryKey, tmpList.stream().map(a -> String.valueOf(a)).collect(Collectors.joining(",")));
			return executionContext;


		}else {
			List<Integer> tmpList=Stream.of(existingRunIds.split(",")).filter(a -> a.length()>0).map(a -> Integer.parseInt(a)).collect(Collectors.toList());
			tmpList.addAll(runIdsToAdd);
			executionContext.put(currentEntryKey, tmpList.stream().map(a -> String.valueOf(a)).collect(Collectors.joining(",")));
			return executionContext;
		}

	}
	
	/**
	 * Takes the largest numeric suffix after the last underscore among prefixed keys; keys whose
	 * suffix does not parse are skipped. {RUN_IDS, RUN_IDS_1, RUN_IDS_3} gives the base key plus
	 * "_3". With no numbered key, the base key is returned.
	 */
	public static String getCurrentEntryKey(Map<String, String> executionContext) {
		int currentEntryIndex=0;
			
		for(String key : executionContext.keySet()) {
			if(key.startsWith(PluginConstants.RUN_IDS)) {
				int i=key.lastIndexOf("_");
				try {
					int tmp=Integer.parseInt(key.substring(i+1));
					if(currentEntryIndex<tmp) {
						currentEntryIndex=tmp;
					}
				} catch (NumberFormatException e) {
					//Do nothing
				}
			}
		}
		
		String prefix=PluginConstants.RUN_IDS;
		if(currentEntryIndex!=0) {
			prefix=prefix+"_"+currentEntryIndex;
		}
		return prefix;		
	}
	
	
	/**
	 * Uses the same suffix scan but returns one more than the largest suffix, so a map with only
	 * the base key, or no prefixed key at all, gives "RUN_IDS_1".
	 */
	public static String getNextEntryKey(Map<String, String> executionContext) {
		int currentEntryIndex=0;
		for(String key : executionContext.keySet()) {
			if(key.startsWith(PluginConstants.RUN_IDS)) {
				int i=key.lastIndexOf("_")+1;
				if(i>key.length()) {
					i=key.length();
				}
				try {
					int tmp=Integer.parseInt(key.substring(i));
					if(currentEntryIndex<tmp) {
						currentEntryIndex=tmp;
					}
				} catch (NumberFormatException e) {
					//Do nothing
				}
			}
		}
		return "RUN_IDS_"+(++currentEntryIndex);
	}
	

	/**
	 * Keys are collected first and removed afterwards, because removing them while iterating
	 * keySet would throw ConcurrentModificationException on standard maps.
	 */
	public static void removeExistingRunIdsFromExecutionContext(Map<String, String> executionContext) {
		List<String> keys = new ArrayList<>();
		for(String key : executionContext.keySet()) {
			if(key.startsWith(PluginConstants.RUN_IDS)) {
				keys.add(key);
			}
		}
		
		for(String key : keys) {
			executionContext.remove(key);
		}
	}
	
	
	

	public static long getLongValueFromDate(String dateString, String dateFormat) {
		try {
			// Parses in the system default zone and returns epoch milliseconds, like the fallback
			// below. Parse errors are logged and rethrown.
			if (StringUtils.isNotEmpty(dateString)) {
				// build formatter
				LocalDateTime localDateTime = LocalDateTime.parse(dateString, DateTimeFormatter.ofPattern(dateFormat));
				// build zoned date time
				ZonedDateTime zdt = ZonedDateTime.of(localDateTime, ZoneId.systemDefault());
				// convert to epoch milliseconds
				return zdt.toInstant().toEpochMilli();

			}
		} catch (Exception e) {
			logger.error("An error occurred while trying to parse Last modified date: [{}] using identified date format: [{}].", dateString, dateFormat);
			throw e;
		}
		// Reached only for null or empty input, which yields the current time instead of an error.
		return System.currentTimeMillis();
	}

	/**
	 * Swaps separator style. If the path has any forward slash, all forward slashes become
	 * backslashes, so "a/b\c" becomes "a\b\c". Otherwise backslashes become forward slashes. A
	 * path with neither separator is returned unchanged.
	 */
	public static String possiblePath(String testFolderPath) {

		logger.debug("Input Test folder path: [{}].", testFolderPath);
		if (testFolderPath.contains("/")) {
			testFolderPath = testFolderPath.replaceAll("\\/", "\\\\");
		} else if (testFolderPath.contains("\\")) {
			testFolderPath = testFolderPath.replaceAll("\\\\", "/");
		}
		logger.debug("Possible Test folder path: [{}].", testFolderPath);

		return testFolderPath;
	}

	/**
	 * Returns DATE_PATTERN_1 when the string parses with it, and also for blank or null input,
	 * which is not parsed. Any parse failure returns DATE_PATTERN_2 without checking that pattern
	 * against the string.
	 */
	public static String identifyDateFormat(String dateString) {
		try {
			if (StringUtils.isNotBlank(dateString)) {
				LocalDateTime.parse(dateString, DateTimeFormatter.ofPattern(PluginConstants.DATE_PATTERN_1));
			}
			return PluginConstants.DATE_PATTERN_1;
		} catch (Exception e) {
			logger.warn("An error occurred while trying to parse Last modified date: [{}] using pattern: [{}].", dateString, PluginConstants.DATE_PATTERN_1);
		}
		return PluginConstants.DATE_PATTERN_2;
	}

}
