/*
 * Collects fixed strings in three groups: keys for connection settings together with a properties
 * file name, attribute names exactly as they are spelled on WebLogic MBeans, and error messages
 * reporting a missing input parameter. Every field is a compile-time constant String, so Java
 * copies its value into each class that uses it. Changing a value therefore requires recompiling
 * those classes as well as this one. The class is final and holds no state of its own.
 */
package motive.ecosystem.instrumentation;

/**
 * Provides static list of constants used in WebLogic JMX access and WebLogic MBeans datasource methods.
 */
public final class WebLogicConstants {
    /**
     * A bare file name with no directory part, so where it is found depends entirely on the code
     * that loads it.
     */
    public static final String JMX_PROP_FILE = "WebLogicJMXConnector.properties"; 
	/**
	 * HOST_NAME and PORT have all-lowercase values, while HOST_JNDI and PROTOCOL are camel case.
	 * Key lookups in a Properties or HashMap are case sensitive, so a configuration entry must use
	 * exactly these spellings to be found.
	 */
	public static final String HOST_NAME = "adminhostname";
	public static final String HOST_JNDI = "hostJndi";
	public static final String PROTOCOL = "protocol";
	/**
	 * This is a fully qualified class name used as a value, not a key. It is the WebLogic
	 * implementation of the JNDI initial context factory.
	 */
	public static final String INITIAL_CONTEXT_FACTORY_VALUE = "weblogic.jndi.WLInitialContextFactory";
	/**
	 * This is a key name only. It is not the standard JNDI property named by
	 * javax.naming.Context.INITIAL_CONTEXT_FACTORY, whose value is java.naming.factory.initial.
	 */
	public static final String INITIAL_CONTEXT_FACTORY = "InitialContextFactory";
	public static final String PORT = "adminport";
	/**
	 * From here on the values are MBean attribute names. JMX attribute names are case sensitive,
	 * so each value must match the MBean's spelling letter for letter, including its first letter.
	 */
	public static final String STATE = "State";
	public static final String OPEN_SOCKETS_CURRENT_COUNT = "OpenSocketsCurrentCount";
	public static final String ACCEPT_BACKLOG = "AcceptBacklog";
	public static final String HEALTH_STATE = "HealthState";
	public static final String HEAP_FREE_CURRENT = "HeapFreeCurrent";
	public static final String HEAP_SIZE_CURRENT = "HeapSizeCurrent";
	public static final String PENDING_REQUEST_CURRENT_COUNT = "PendingRequestCurrentCount";
	public static final String EXECUTE_THREAD_CURRENT_IDLE_COUNT = "ExecuteThreadCurrentIdleCount";
	/**
	 * A plain attribute name, kept separate from STATE above; the two values differ and match
	 * different attributes.
	 */
	public static final String POOL_STATE = "PoolState";

	/**
	 * The constants below, up to the alphabetical block, are single attribute names separated by
	 * blank lines. Each one stands alone and can be edited without touching its neighbours.
	 */
	public static final String ACTIVE_CONNECTIONS_CURRENT_COUNT ="ActiveConnectionsCurrentCount";
	
	/**
	 * A capitalised value, unlike NUM_AVAILABLE and the other lowercase num names further down;
	 * the two styles are not interchangeable.
	 */
	public static final String NUM_UNAVAILABLE = "NumUnavailable";
	
	/**
	 * The value must keep its exact casing to match an attribute.
	 */
	public static final String MAX_CAPACITY = "MaxCapacity";
	
	/**
	 * The value is matched verbatim; only the string, never the constant name, reaches a lookup.
	 */
	public static final String FAILURES_TO_RECONNECT_COUNT = "FailuresToReconnectCount";

	/**
	 * Compare LEAKED_CONNECTION_COUNT with NUM_LEAKED below: these are distinct attribute names
	 * and only match MBeans that expose that exact spelling.
	 */
	public static final String LEAKED_CONNECTION_COUNT = "LeakedConnectionCount";
    
    /**
     * This sits apart from the Messages constants in the alphabetical block below but follows the
     * same capitalised naming pattern.
     */
    public static final String MESSAGES_PENDING_COUNT = "MessagesPendingCount";

            
	/**
	 * A single-word attribute name, separate from STATE and HEALTH_STATE.
	 */
	public static final String STATUS = "Status";
    
    /**
     * MISS_TOTAL_COUNT and ACCESS_TOTAL_COUNT form a different pair of names from CACHE_MISS_COUNT
     * and CACHE_ACCESS_COUNT below. Each pair only matches an MBean that uses that exact spelling.
     */
    public static final String MISS_TOTAL_COUNT = "MissTotalCount";
    
    public static final String ACCESS_TOTAL_COUNT = "AccessTotalCount";
    
    /**
     * A capitalised counter name; the lowercase numWaiters below is a different string.
     */
    public static final String WAITER_CURRENT_COUNT = "WaiterCurrentCount";
    
    /**
     * The value is matched exactly as written.
     */
    public static final String POOLED_BEANS_CURRENT_COUNT = "PooledBeansCurrentCount";

                         
	/**
	 * This is the Cache-prefixed form of the access counter; see ACCESS_TOTAL_COUNT above for the
	 * other spelling.
	 */
	public static final String CACHE_ACCESS_COUNT = "CacheAccessCount";
	                         
	/**
	 * This is the Cache-prefixed form of the miss counter, paired with CACHE_ACCESS_COUNT.
	 */
	public static final String CACHE_MISS_COUNT = "CacheMissCount";
	                         
	/**
	 * This is the last constant before the alphabetical block.
	 */
	public static final String TRANSACTIONS_TIMED_OUT_TOTAL_COUNT = "TransactionsTimedOutTotalCount";

	/**
	 * From here to USER_TRANSACTIONS_ENABLED the values are listed in alphabetical order, ignoring
	 * case. Capitalised names such as AcknowledgeMode are mixed with lowercase-first names such as
	 * averageReserved. Keeping that order makes an existing name easy to find before adding a
	 * duplicate.
	 */
	public static final String ACKNOWLEDGE_MODE = "AcknowledgeMode";                         
	public static final String ACTIVE = "Active";                         
	public static final String ALLOW_CLOSE_IN_ON_MESSAGE = "AllowCloseInOnMessage";                         
	/**
	 * A lowercase-first value; it must keep its leading lowercase letter to match.
	 */
	public static final String AVERAGE_RESERVED = "averageReserved";                         
	public static final String BYTES_CURRENT_COUNT = "BytesCurrentCount";                         
	public static final String BYTES_HIGH_COUNT = "BytesHighCount";                         
	public static final String BYTES_MAXIMUM = "BytesMaximum";                         
	public static final String BYTES_PAGING_ENABLED = "BytesPagingEnabled";                         
	public static final String BYTES_PENDING_COUNT = "BytesPendingCount";                         
	public static final String BYTES_RECEIVED_COUNT = "BytesReceivedCount";                         
	public static final String BYTES_SENT_COUNT = "BytesSentCount";                         
	public static final String BYTES_THRESHOLD_HIGH = "BytesThresholdHigh";                         
	public static final String BYTES_THRESHOLD_LOW = "BytesThresholdLow";                         
	public static final String BYTES_THRESHOLD_TIME = "BytesThresholdTime";                         
	/**
	 * CLIENT_ID1 and CLIENT_ID2 differ only in the case of their final letter. Because attribute
	 * lookup is case sensitive, they are two separate names, and a caller must use whichever one
	 * the target MBean exposes.
	 */
	public static final String CLIENT_ID1 = "ClientID";                         
	public static final String CLIENT_ID2 = "ClientId";                         
	public static final String CONNECTION_CONSUMERS = "ConnectionConsumers";                         
	public static final String CONNECTION_CONSUMERS_CURRENT_COUNT = "ConnectionConsumersCurrentCount";                         
	public static final String CONNECTION_CONSUMERS_HIGH_COUNT = "ConnectionConsumersHighCount";                         
	/**
	 * Constant names do not always split words the same way their values do. Only the value string
	 * reaches a lookup, so renaming a constant never changes behaviour, while editing a value
	 * does.
	 */
	public static final String CONNECTION_CONSUMER_STOTAL_COUNT = "ConnectionConsumersTotalCount";                         
	public static final String CONNECTION_FACTORY_JNDI_NAME = "ConnectionFactoryJNDIName";                         
	public static final String CONNECTIONS = "Connections";                         
	public static final String CONNECTIONS_CURRENT_COUNT = "ConnectionsCurrentCount";                         
	public static final String CONNECTIONS_HIGH_COUNT = "ConnectionsHighCount";                         
	public static final String CONNECTIONS_TOTAL_COUNT = "ConnectionsTotalCount";                         
	/**
	 * ConnectionURL sorts after ConnectionsTotalCount because the comparison ignores case and s
	 * comes before u.
	 */
	public static final String CONNECTION_URL = "ConnectionURL";                         
	public static final String CONSUMERS = "Consumers";                         
	public static final String CONSUMERS_CURRENT_COUNT = "ConsumersCurrentCount";                         
	public static final String CONSUMERS_HIGH_COUNT = "ConsumersHighCount";                         
	public static final String CONSUMERS_TOTAL_COUNT = "ConsumersTotalCount";                         
	/**
	 * This value and CURR_CAPACITY on the next line begin with a lowercase letter, unlike
	 * MAX_CAPACITY above.
	 */
	public static final String CREATION_DELAY_TIME = "creationDelayTime";                         
	public static final String CURR_CAPACITY = "currCapacity";                         
	public static final String DEFAULT_DELIVERY_MODE = "DefaultDeliveryMode";                         
	public static final String DEFAULT_PRIORITY = "DefaultPriority";                         
	public static final String DEFAULT_TIME_TO_LIVE = "DefaultTimeToLive";                         
	public static final String DELIVERY_MODE_OVERRIDE = "DeliveryModeOverride";                         
	public static final String DESTINATION = "Destination";                         
	public static final String DESTINATION_JNDI_NAME = "DestinationJNDIName";                         
	public static final String DESTINATION_KEYS = "DestinationKeys";                         
	public static final String DESTINATION_NAME = "DestinationName";                         
	public static final String DESTINATIONS = "Destinations";                         
	public static final String DESTINATIONS_CURRENT_COUNT = "DestinationsCurrentCount";                         
	public static final String DESTINATIONS_HIGH_COUNT = "DestinationsHighCount";                         
	public static final String DESTINATIONS_TOTAL_COUNT = "DestinationsTotalCount";                         
	/**
	 * DestinationType comes after Destinations... because s sorts before t.
	 */
	public static final String DESTINATION_TYPE = "DestinationType";                         
	public static final String DURABLE = "Durable";                         
	public static final String DURABLE_SUBSCRIBERS = "DurableSubscribers";                         
	public static final String ERROR_DESTINATION = "ErrorDestination";                         
	/**
	 * The four highest names keep a lowercase first letter and are ordered Available, Reserved,
	 * Waiters, WaitSeconds.
	 */
	public static final String HIGHEST_NUM_AVAILABLE = "highestNumAvailable";                         
	public static final String HIGHEST_NUM_RESERVED = "highestNumReserved";                         
	public static final String HIGHEST_NUM_WAITERS = "highestNumWaiters";                         
	public static final String HIGHEST_WAIT_SECONDS = "highestWaitSeconds";                         
	/**
	 * JMS_SERVER and JMS_SERVERS differ by one trailing letter in their values, so each matches a
	 * different attribute.
	 */
	public static final String JMS_SERVER = "JMSServer";                         
	public static final String JMS_SERVERS = "JMSServers";                         
	public static final String JMS_SERVERS_CURRENT_COUNT = "JMSServersCurrentCount";                         
	public static final String JMS_SERVERS_HIGH_COUNT = "JMSServersHighCount";                         
	public static final String JMS_SERVERS_TOTAL_COUNT = "JMSServersTotalCount";                         
	/**
	 * The value uses all-capital JNDI, unlike JNDI_PROP-style keys such as hostJndi near the top
	 * of the class.
	 */
	public static final String JNDI_NAME = "JNDIName";                         
	public static final String JNDI_NAME_REPLICATED = "JNDINameReplicated";                         
	public static final String MESSAGES_CURRENT_COUNT = "MessagesCurrentCount";                         
	public static final String MESSAGES_HIGH_COUNT = "MessagesHighCount";                         
	public static final String MESSAGES_MAXIMUM = "MessagesMaximum";                         
	public static final String MESSAGES_PAGING_ENABLED = "MessagesPagingEnabled";                         
	public static final String MESSAGES_RECEIVED_COUNT = "MessagesReceivedCount";                         
	public static final String MESSAGES_SENT_COUNT = "MessagesSentCount";                         
	public static final String MESSAGES_THRESHOLD_HIGH = "MessagesThresholdHigh";                         
	public static final String MESSAGES_THRESHOLD_LOW = "MessagesThresholdLow";                         
	public static final String MESSAGES_THRESHOLD_TIME = "MessagesThresholdTime";                         
	public static final String MULTICAST_ADDRESS = "MulticastAddress";                         
	public static final String MULTICAST_PORT = "MulticastPort";                         
	public static final String MULTICAST_TTL = "MulticastTTL";                         
	/**
	 * The num constants all start with a lowercase letter and sort together: Available,
	 * ConnectionObjects, FailuresToRefresh, Leaked, Reserved, Waiters.
	 */
	public static final String NUM_AVAILABLE = "numAvailable";                         
	public static final String NUM_CONNECTION_OBJECTS = "numConnectionObjects";                         
	public static final String NUM_FAILURES_TO_REFRESH = "numFailuresToRefresh";                         
	public static final String NUM_LEAKED = "numLeaked";                         
	public static final String NUM_RESERVED = "numReserved";                         
	public static final String NUM_WAITERS = "numWaiters";                         
	public static final String OVERRUN_POLICY = "OverrunPolicy";                         
	public static final String PRIORITY_OVERRIDE = "PriorityOverride";                         
	public static final String PRODUCERS = "Producers";                         
	public static final String PRODUCERS_CURRENT_COUNT = "ProducersCurrentCount";                         
	public static final String PRODUCERS_HIGH_COUNT = "ProducersHighCount";                         
	public static final String PRODUCERS_TOTAL_COUNT = "ProducersTotalCount";                         
	public static final String REDELIVERY_DELAY_OVERRIDE = "RedeliveryDelayOverride";                         
	public static final String REDELIVERY_LIMIT = "RedeliveryLimit";                         
	public static final String SELECTOR = "Selector";                         
	/**
	 * SessionPoolRuntimes sorts before SessionPoolsCurrentCount because r comes before s when case
	 * is ignored.
	 */
	public static final String SESSION_POOL_RUNTIMES = "SessionPoolRuntimes";                         
	public static final String SESSION_POOLS_CURRENT_COUNT = "SessionPoolsCurrentCount";                         
	public static final String SESSION_POOLS_HIGH_COUNT = "SessionPoolsHighCount";                         
	/**
	 * As with CONNECTION_CONSUMER_STOTAL_COUNT, the constant name and its value split words
	 * differently; only the value is used.
	 */
	public static final String SESSION_POOLSTOTAL_COUNT = "SessionPoolsTotalCount";                         
	public static final String SESSIONS = "Sessions";                         
	public static final String SESSIONS_CURRENT_COUNT = "SessionsCurrentCount";                         
	public static final String SESSIONS_HIGH_COUNT = "SessionsHighCount";                         
	public static final String SESSIONS_TOTAL_COUNT = "SessionsTotalCount";                         
	public static final String STORE_ENABLED = "StoreEnabled";                         
	public static final String TARGETS = "Targets";                         
	public static final String TIME_TO_DELIVER_OVERRIDE = "TimeToDeliverOverride";                         
	public static final String TIME_TO_LIVE_OVERRIDE = "TimeToLiveOverride";                         
	/**
	 * These are lowercase-first values, like the num and highest groups.
	 */
	public static final String TOTAL_NUM_ALLOCATED = "totalNumAllocated";                         
	public static final String TOTAL_NUM_DESTROYED = "totalNumDestroyed";                         
	public static final String TRANSACTED = "Transacted";                         
	public static final String TRANSACTION_TIMEOUT = "TransactionTimeout";                         
	/**
	 * This is the last attribute name; everything after it is error text.
	 */
	public static final String USER_TRANSACTIONS_ENABLED = "UserTransactionsEnabled";
	
	/**
	 * From here on each value is a complete sentence naming one missing parameter, ready to use as
	 * an exception message without further formatting.
	 */
	public static final String ERR_CONNECTION = "Connection parameter is missing.";
	public static final String ERR_DOMAIN = "DomainName parameter is missing.";
	public static final String ERR_LOCATION = "Location parameter is missing.";
	public static final String ERR_APP_NAME = "ApplicationName parameter is missing.";
	/**
	 * ERR_SERVER_RUNTIME and ERR_SERVER_RUNTIME_NAME below name different parameters,
	 * ServerRuntime and ServerRuntimeName.
	 */
	public static final String ERR_SERVER_RUNTIME = "ServerRuntime parameter is missing.";
	public static final String ERR_JMS_RUNTIME = "JMSRuntime parameter is missing.";
	public static final String ERR_CONSUMER = "ConsumerName parameter is missing.";
	public static final String ERR_JMS_CONN_RUNTIME = "JMSConnectionRuntime parameter is missing.";
	public static final String ERR_JMS_SESSION_RUNTIME = "JMSSessionRuntime parameter is missing.";
	public static final String ERR_PRODUCER = "ProducerName parameter is missing.";
	/**
	 * ERR_DESTINATION and ERR_DEST hold identical text, so the message alone cannot show which
	 * constant produced it.
	 */
	public static final String ERR_DESTINATION = "DestinationName parameter is missing.";
	public static final String ERR_POOL_CONN = "PooledConnectionName parameter is missing.";
	public static final String ERR_SERVER_RUNTIME_NAME = "ServerRuntimeName parameter is missing.";
	public static final String ERR_SERVER = "ServerName parameter is missing.";
	public static final String ERR_JMS_SERVER_RUNTIME = "JMSServerRuntime parameter is missing.";
	public static final String ERR_SESSION_POOL = "SessionPoolName parameter is missing.";
	public static final String ERR_SESSION = "SessionName parameter is missing.";
	public static final String ERR_BRIDGE_DEST = "BridgeDestinationName parameter is missing.";
	/**
	 * ERR_JMS_SERVER, ERR_JMS_SERVER_RUNTIME and ERR_JMS_SERVER_NAME mention three different
	 * parameter names.
	 */
	public static final String ERR_JMS_SERVER = "JMSServer parameter is missing.";
	public static final String ERR_JMS_SESSION_POOL = "JMSSessionPoolName parameter is missing.";
	public static final String ERR_CONN_CONSUMER = "ConnectionConsumerName parameter is missing.";
	public static final String ERR_CONN_FACTORY = "ConnectionFactoryName parameter is missing.";
	/**
	 * Its text is identical to ERR_DESTINATION above.
	 */
	public static final String ERR_DEST = "DestinationName parameter is missing.";
	public static final String ERR_TOPIC = "TopicName parameter is missing.";
	public static final String ERR_QUEUE = "QueueName parameter is missing.";
	public static final String ERR_CONN_POOL = "ConnectionPoolName parameter is missing.";
	public static final String ERR_JMS_SERVER_NAME = "JMSServerName parameter is missing.";
	public static final String ERR_APP_RUNTIME = "ApplicationRuntime parameter is missing.";
	public static final String ERR_WEB_APP_COMPONENT = "WebAppComponentName parameter is missing.";
	public static final String ERR_EJB_COMPONENT_RUNTIME = "EJBComponentRuntime parameter is missing.";
	public static final String ERR_EJB_POOL_RUNTIME = "EJBPoolRuntimeName parameter is missing.";
	public static final String ERR_EJB_CACHE = "EJBCacheName parameter is missing.";
	/**
	 * This is the last error message; each EJB message names a runtime or cache parameter by its
	 * exact name.
	 */
	public static final String ERR_EJB_TRANS_RUNTIME = "EJBTransactionRuntimeName parameter is missing.";

}
