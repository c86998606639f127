// Driver of the built-in data source http://www.motive.com/contexts/Default/Ecosystem, written in
// script: DatasourceMgr evaluates this file and makes "new EcosystemDriver()". It answers the calls
// that a directive stream generates for prompted data source parameters: userPromptArray (a group
// of prompts) and userPromptArrayLoginFailed (the same group again after a failed login), through
// the agent's PromptHandler window. It gives the answers in the prompts' order, or "skipped" or
// "cancelled" as the handler reports them.
function EcosystemDriver() {
	var promptHandler = null;

	this.init = function(dataSourceConfigInfo) {
	};

	this.execute = function(connectionMap, methodName, parameters) {
		if (methodName != "userPromptArray" && methodName != "userPromptArrayLoginFailed")
			throw "The Ecosystem data source has no method " + methodName;
		if (promptHandler == null)
			promptHandler = new Packages.motive.ecosystem.instrumentation.DefaultPromptHandler();
		var values = promptHandler.prompt(parameters.get("promptArray"), false, methodName == "userPromptArrayLoginFailed");
		if (promptHandler.isDiscoveryCancelled())
			return "cancelled";
		if (promptHandler.isComponentSkipped())
			return "skipped";
		return values;
	};
}
