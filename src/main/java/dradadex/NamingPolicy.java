/*
 * Loads the naming subsystem's settings once from a DradaDexConfig and keeps them in one shared,
 * mutable object. getInstance creates that object on its first call. The private constructor reads
 * each setting from an XPath built as ATTRIBUTE_PREFIX + "/Naming/<Key>". It passes yes/no text
 * through booleanFromYesNoString and numeric text through the config's typed accessors, and logs
 * each value when the static debugPolicy flag is on. After that, callers read and overwrite
 * settings through getter/setter pairs. Every caller holds the same object, so a setter call
 * changes the value all other callers see.
 */
package dradadex;

import dradadex.util.XmlUtil;

import java.io.PrintWriter;

/**
 * Maintains the configuration parameters for the naming subsystem
 * 
 */
class NamingPolicy {

	/**
	 * Every log.println in the constructor is gated by this class-wide static flag. It is separate
	 * from the instance field debug, which is read from configuration and has no part in deciding
	 * whether the constructor logs.
	 */
	private static boolean debugPolicy = false;
	
	/**
	 * Holds the one instance handed out by getInstance. It stays null until a constructor call has
	 * finished without throwing, because the assignment happens only after the constructor
	 * returns.
	 */
	static private NamingPolicy singleton = null;
	
	// Timeout value for blocking calls that means to block indefinitely.
	public static final long NAMING_BLOCK_INDEFINITELY = 0;
	
    /**
     * The constructor assigns every settings field from here through experimentQueryCount exactly
     * once. After that, each one changes only through its setter. None is final, so a value read
     * at startup can be replaced at run time for all holders of the singleton.
     */
    private int bindingTimeout;
    /**
     * Filled from the BlockingAPITimeout key. It shares the long type of
     * NAMING_BLOCK_INDEFINITELY, and setBlockingAPITimeout accepts any long with no range check.
     */
    private long timeoutAPI;
    /**
     * The push, query and invalidate radii (invalidateRadius further down) are shorts, each read
     * through getNonNegativeShortAttribute.
     */
    private short pushRadius;
    private short queryRadius;
    private boolean pushOnSetName;
    private boolean pushOnJoinOverlay;
    private boolean pushOnChangeOfLogicalAddress;
    private int pushPeriod;
    private short invalidateRadius;
    /**
     * Holds the raw text found under the DigitalSignatureAlgorithm key, with no conversion. It is
     * exposed through getDigitalSignatureAlgorithm and setDigitalSignatureAlgorithm, not through
     * accessors named after the field.
     */
    private String hashAlgorithm;
    private boolean trustedResponses;
    private boolean authoritativeResponses;
    private int maxResponseAge;
    private int maxResponseCount;
    private short minHopCount;
	/**
	 * Comes from the Naming/Debug key and is returned by getDebug. Changing it through setDebug
	 * has no effect on the constructor's logging, which follows debugPolicy instead.
	 */
	private boolean debug;
	private long certificateRequestTimeout;
	private int peerBindingCachePushSize;
	private int peerBindingCachePullSize;
	private boolean snoopBindings;
	private boolean cachePulledBindings;
	private boolean snoopCertificates;
	/**
	 * Read from the StatName key as plain text and exposed through getStatName/setStatName.
	 */
	private String statsName;
	private boolean requireBindingSerialNumberMatch;
	private boolean requireTrustSerialNumberMatch;
	private	boolean tracingQueries;						/* keep track of query counts */
	private int queryTracingModulo;
	private boolean preallocateFSM;
	private boolean preallocateCrypto;
	private boolean bypassPeerBindingsCacheOnQuery;
	private boolean certificateCaching;
	private boolean writeCertificatesToBackingStore;
	private boolean bindingsStickyTrust;
	/**
	 * The fields from here to experimentQueryCount are reachable only through accessors whose
	 * names carry an EXPERIMENT marker. Their configuration keys (QueryFrequency,
	 * SocketsInNetwork, DoNamingQueries, PreloadClasses, QueryCount) carry no such marker.
	 */
	private long queryFrequency;
	private int socketsInNetwork;
	private boolean doNamingQueries;
	private boolean preloadClasses;
	private int experimentQueryCount;
	
	/** IO Object for loggings */
	private final PrintWriter log;
	
	/**
	 * Prefixed to every key path, so the Debug setting, for example, is looked up at
	 * "/Public/NetworkService/Naming/Debug".
	 */
	private static final String ATTRIBUTE_PREFIX = "/Public/NetworkService";

    /**
     * Retrieve the singleton policy instance.
     */
	static synchronized public NamingPolicy getInstance(DradaDexConfig config) {
		// The method is synchronized, so two threads cannot both see null here and build two
		// instances. The config argument is used only when singleton is still null. A later call
		// with a different config gets the first object back unchanged, and its argument is
		// ignored.
		if (singleton == null) {
			// If the constructor throws, this assignment never runs and singleton stays null. The
			// next call to getInstance then tries to build the object again from its own config.
			singleton = new NamingPolicy(config);
		}
		return singleton;
	}

	/**
	 * Private, so getInstance is the only way to obtain an instance. Settings are read one after
	 * another. If any config accessor throws, construction stops at that key and no partly filled
	 * object is stored in singleton.
	 */
	private NamingPolicy(DradaDexConfig config) {
		
		// Must come before any read, because every debug line writes to this PrintWriter. As a
		// final field it can be assigned only here.
		log = config.log;
		
		// Each boolean setting follows this pattern: build the XPath from the prefix plus
		// "/Naming/<Key>", fetch its text, then convert it with booleanFromYesNoString. For Debug
		// the path is "/Public/NetworkService/Naming/Debug".
		debug = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
		    ATTRIBUTE_PREFIX + "/Naming/Debug")));
		if ( debugPolicy )
			log.println("Naming configuration - debug: " + debug);
		
		// The only setting read with plain getIntAttribute rather than a NonNegative accessor.
		// Whatever range handling the NonNegative accessors apply does not apply to
		// bindingTimeout.
		bindingTimeout = config.getIntAttribute(XmlUtil.createXPath(
		    ATTRIBUTE_PREFIX + "/Naming/BindingTimeout"));
		if ( debugPolicy )
			log.println("Naming configuration - BindingTimeout: " + bindingTimeout);
		
		// Read through the non-negative int accessor even though the field, getter and setter all
		// use long.
		timeoutAPI = config.getNonNegativeIntAttribute(XmlUtil.createXPath(
		    ATTRIBUTE_PREFIX + "/Naming/BlockingAPITimeout"));
		if ( debugPolicy )
			log.println("Naming configuration - timeoutAPI: " + timeoutAPI);
		
        // Read through getNonNegativeShortAttribute, the same accessor used for queryRadius,
        // invalidateRadius and minHopCount.
        pushRadius = config.getNonNegativeShortAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/PushRadius"));
        if ( debugPolicy )
            log.println("Naming configuration - pushRadius: " + pushRadius);
		
        queryRadius = config.getNonNegativeShortAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/QueryRadius"));
        if ( debugPolicy )
			log.println("Naming configuration - queryRadius: " + queryRadius);
		
        // The first of the push triggers. Each one is a separate yes/no key, so each push case can
        // be switched on its own.
        pushOnSetName = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/PushOnSetName")));
        if ( debugPolicy )
			log.println("Naming configuration - pushOnSetName: " + pushOnSetName);
		
        pushOnJoinOverlay = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath( 
            ATTRIBUTE_PREFIX + "/Naming/PushOnJoinOverlay")));
        if ( debugPolicy )
			log.println("Naming configuration - pushOnJoinOverlay: " + pushOnJoinOverlay);
        
        pushOnChangeOfLogicalAddress = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/PushOnChangeOfLogicalAddress")));
        if ( debugPolicy )
            log.println("Naming configuration - pushOnChangeOfLogicalAddress: " + pushOnChangeOfLogicalAddress);
        
		// Read as a non-negative int and stored as-is, with no conversion of units.
		pushPeriod = config.getNonNegativeIntAttribute(XmlUtil.createXPath( 
		    ATTRIBUTE_PREFIX + "/Naming/PushPeriod"));
        if ( debugPolicy )
			log.println("Naming configuration - pushPeriod: " + pushPeriod);
        
        // Read the same way as pushRadius and queryRadius, but from its own InvalidateRadius key.
        invalidateRadius = config.getNonNegativeShortAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/InvalidateRadius"));
        if ( debugPolicy )
			log.println("Naming configuration - invalidateRadius: " + invalidateRadius);
        
        // Stored as the raw configuration text, with no check that it names a usable algorithm.
        hashAlgorithm = config.getTextAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/DigitalSignatureAlgorithm"));
        if ( debugPolicy )
			log.println("Naming configuration - hashAlgorithm: " + hashAlgorithm);

        // Both "Only" keys (TrustedResponsesOnly, AuthoritativeResponsesOnly) become independent
        // flags. Nothing here enforces any relation between them.
        trustedResponses = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/TrustedResponsesOnly")));
        if ( debugPolicy )
			log.println("Naming configuration - trustedResponses: " + trustedResponses);

        authoritativeResponses = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/AuthoritativeResponsesOnly")));
        if ( debugPolicy )
			log.println("Naming configuration - authoritativeResponses: " + authoritativeResponses);

        // MaximumResponseBindingAge and MaximumResponsesPerQuery are both read as non-negative
        // ints, and setters can later replace either.
        maxResponseAge = config.getNonNegativeIntAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/MaximumResponseBindingAge"));
        if ( debugPolicy )
			log.println("Naming configuration - maxResponseAge: " + maxResponseAge);

        maxResponseCount = config.getNonNegativeIntAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/MaximumResponsesPerQuery"));
        if ( debugPolicy )
			log.println("Naming configuration - maxResponseCount: " + maxResponseCount);

        minHopCount = config.getNonNegativeShortAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/MinimumQueryHopCount"));
        if ( debugPolicy )
			log.println("Naming configuration - minHopCount: " + minHopCount);

        // One of two settings read through getNonNegativeLongAttribute; the other is
        // QueryFrequency.
        certificateRequestTimeout = config.getNonNegativeLongAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/CertificateRequestTimeout"));
        if ( debugPolicy )
			log.println("Naming configuration - certificateRequestTimeout: " + certificateRequestTimeout);

        // The push and pull cache sizes come from separate keys and are stored independently.
        peerBindingCachePushSize = config.getNonNegativeIntAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/PeerBindingCachePushSize"));
        if ( debugPolicy )
			log.println("Naming configuration - peerBindingCachePushSize: " + peerBindingCachePushSize);

        peerBindingCachePullSize = config.getNonNegativeIntAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/PeerBindingCachePullSize"));
        if ( debugPolicy )
			log.println("Naming configuration - peerBindingCachePullSize: " + peerBindingCachePullSize);

        // Read from the StatName key as plain text. The field keeps the name statsName.
        statsName = config.getTextAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/StatName"));
        if ( debugPolicy )
			log.println("Naming configuration - statsName: " + statsName);

        snoopBindings = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/SnoopBindings")));
        if ( debugPolicy )
			log.println("Naming configuration - snoopBindings: " + snoopBindings);

        cachePulledBindings = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/CachePulledBindings")));
        if ( debugPolicy )
			log.println("Naming configuration - cachePulledBindings: " + cachePulledBindings);

        snoopCertificates = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
            ATTRIBUTE_PREFIX + "/Naming/SnoopCertificates")));
        if ( debugPolicy )
			log.println("Naming configuration - snoopCertificates: " + snoopCertificates);

        // The key name includes "Message" (RequireBindingMessageSerialNumberMatch), as do the
        // getter and setter names, but the field does not.
        requireBindingSerialNumberMatch = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
	        ATTRIBUTE_PREFIX + "/Naming/RequireBindingMessageSerialNumberMatch")));
		if ( debugPolicy )
			log.println("Naming configuration - requireBindingSerialNumberMatch: " + requireBindingSerialNumberMatch);

        requireTrustSerialNumberMatch = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
	    	ATTRIBUTE_PREFIX + "/Naming/RequireTrustMessageSerialNumberMatch")));
		if ( debugPolicy )
			log.println("Naming configuration - requireTrustSerialNumberMatch: " + requireTrustSerialNumberMatch);

		// The QueryTracing flag and the QueryTracingModulo count below are read from separate
		// keys. Either can be set without the other.
		tracingQueries = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
			ATTRIBUTE_PREFIX + "/Naming/QueryTracing")));
		if ( debugPolicy )
			log.println("Naming configuration - tracingQueries: " + tracingQueries);
		
		// Read as a non-negative int, so this step does not turn a zero value into anything else.
		queryTracingModulo = config.getNonNegativeIntAttribute(XmlUtil.createXPath(
			ATTRIBUTE_PREFIX + "/Naming/QueryTracingModulo"));
		if ( debugPolicy )
			log.println("Naming configuration - queryTracingModulo: " + queryTracingModulo);

		preallocateFSM = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
			ATTRIBUTE_PREFIX + "/Naming/PreallocateFSM")));
		if ( debugPolicy )
			log.println("Naming configuration - preallocateFSM: " + preallocateFSM);

		preallocateCrypto = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
			ATTRIBUTE_PREFIX + "/Naming/PreallocateCrypto")));
		if ( debugPolicy )
			log.println("Naming configuration - preallocateCrypto: " + preallocateCrypto);

		bypassPeerBindingsCacheOnQuery = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
			ATTRIBUTE_PREFIX + "/Naming/BypassPeerBindingsCacheOnQuery")));
		if ( debugPolicy )
			log.println("Naming configuration - bypassPeerBindingsCacheOnQuery: " + bypassPeerBindingsCacheOnQuery);

		certificateCaching = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
			ATTRIBUTE_PREFIX + "/Naming/CertificateCaching")));
		if ( debugPolicy )
			log.println("Naming configuration - certificateCaching: " + certificateCaching);

		writeCertificatesToBackingStore = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
			ATTRIBUTE_PREFIX + "/Naming/WriteCertificatesToBackingStore")));
		if ( debugPolicy )
			log.println("Naming configuration - writeCertificatesToBackingStore: " + writeCertificatesToBackingStore);

		bindingsStickyTrust = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
			ATTRIBUTE_PREFIX + "/Naming/BindingsStickyTrust")));
		if ( debugPolicy )
			log.println("Naming configuration - bindingsStickyTrust: " + bindingsStickyTrust);

		// The second long-valued read. It backs the EXPERIMENTqueryFrequency accessors.
		queryFrequency = config.getNonNegativeLongAttribute(XmlUtil.createXPath(
			ATTRIBUTE_PREFIX + "/Naming/QueryFrequency"));
		if ( debugPolicy )
			log.println("Naming configuration - queryFrequency: " + queryFrequency);
		
		socketsInNetwork = config.getNonNegativeIntAttribute(XmlUtil.createXPath(
			ATTRIBUTE_PREFIX + "/Naming/SocketsInNetwork"));
		if ( debugPolicy )
			log.println("Naming configuration - socketsInNetwork: " + socketsInNetwork);
		
		doNamingQueries = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
			ATTRIBUTE_PREFIX + "/Naming/DoNamingQueries")));
		if ( debugPolicy )
			log.println("Naming configuration - doNamingQueries: " + doNamingQueries);
		
		preloadClasses = config.booleanFromYesNoString(config.getTextAttribute(XmlUtil.createXPath(
			ATTRIBUTE_PREFIX + "/Naming/PreloadClasses")));
		if ( debugPolicy )
			log.println("Naming configuration - preloadClasses: " + preloadClasses);

		// The last key read. A failure on any earlier key aborts construction before this line
		// runs.
		experimentQueryCount = config.getNonNegativeIntAttribute(XmlUtil.createXPath(
			ATTRIBUTE_PREFIX + "/Naming/QueryCount"));
		if ( debugPolicy )
			log.println("Naming configuration - experimentQueryCount: " + experimentQueryCount);
	}

	/**
	 * @return Returns the debug.
	 */
	public boolean getDebug() {
		return debug;
	}

	/**
	 * @param debug
	 *            The debug to set.
	 */
	public void setDebug(boolean debug) {
		// Changes only the stored flag returned by getDebug. The debugPolicy-gated logging is not
		// affected.
		this.debug = debug;
	}

    /**
     * @return Returns the timeoutAPI.
     */
    public long getBlockingAPITimeout() {
        return timeoutAPI;
    }

    /**
     * @param timeoutAPI
     *            The timeoutAPI to set.
     */
    public void setBlockingAPITimeout(long timeoutAPI) {
        // Stores any long as given, with no range check.
        this.timeoutAPI = timeoutAPI;
    }

	/**
	 * @return Returns the bindingTimeout.
	 */
	public int getBindingTimeout() {
		return bindingTimeout;
	}

	/**
	 * @param bindingTimeout
	 *            The bindingTimeout to set.
	 */
	public void setBindingTimeout(int bindingTimeout) {
		// No range check is done, so a negative timeout passed here is kept as is.
		this.bindingTimeout = bindingTimeout;
	}

	/**
	 * @return Returns the pushRadius.
	 */
	public short getPushRadius() {
		return pushRadius;
	}

	/**
	 * @param pushRadius
	 *            The pushRadius to set.
	 */
	public void setPushRadius(short pushRadius) {
		// No range check is done. For example, setPushRadius((short) -1) stores -1 even though the
		// configuration path reads this value through a non-negative accessor.
		this.pushRadius = pushRadius;
	}

    /**
     * @return Returns the invalidateRadius.
     */
    public short getInvalidateRadius() {
        return this.invalidateRadius;
    }

    /**
     * @param invalidateRadius
     *            The invalidateRadius to set.
     */
    public void setInvalidateRadius(short invalidateRadius) {
        // Same as the other radius setters: the argument is stored unchecked.
        this.invalidateRadius = invalidateRadius;
    }

	/**
	 * @return Returns the queryRadius.
	 */
	public short getQueryRadius() {
		return queryRadius;
	}

	/**
	 * @param queryRadius
	 *            The queryRadius to set.
	 */
	public void setQueryRadius(short queryRadius) {
		this.queryRadius = queryRadius;
	}

    /**
     * @return Returns the pushOnSetName.
     */
    public boolean doPushOnSetName() {
        // Boolean getters here use a mix of prefixes (do, get, or none), so each must be called by
        // its exact name.
        return pushOnSetName;
    }
    
    /**
     * @param pushOnSetName
     *            The pushOnSetName to set.
     */
    public void setPushOnSetName(boolean pushOnSetName) {
        this.pushOnSetName = pushOnSetName;
    }
    
    /**
     * @return Returns the pushOnJoinOverlay.
     */
    public boolean doPushOnJoinOverlay() {
        return pushOnJoinOverlay;
    }

    /**
     * @param pushOnJoinOverlay
     *            The pushOnJoinOverlay to set.
     */
    public void setPushOnJoinOverlay(boolean pushOnJoinOverlay) {
        this.pushOnJoinOverlay = pushOnJoinOverlay;
    }
    
    /**
     * @return Returns the pushOnChangeOfLogicalAddress.
     */
    public boolean doPushOnChangeOfLogicalAddress() {
        return pushOnChangeOfLogicalAddress;
    }
    
    /**
     * @param pushOnChangeOfLogicalAddress
     *            The pushOnChangeOfLogicalAddress to set.
     */
    public void setPushOnChangeOfLogicalAddress(boolean pushOnChangeOfLogicalAddress) {
        // Takes effect immediately for every holder of the singleton, because all of them share
        // this one object.
        this.pushOnChangeOfLogicalAddress = pushOnChangeOfLogicalAddress;
    }
    
    /**
     * @return Returns the pushPeriod.
     */
    public int getPushPeriod() {
        return pushPeriod;
    }

    /**
     * @param pushPeriod
     *            The pushPeriod to set.
     */
    public void setPushPeriod(int pushPeriod) {
        // Stored unchecked. A zero or negative value is kept as given.
        this.pushPeriod = pushPeriod;
    }

    /**
     * @return Returns the hashAlgorithm.
     */
    public String getDigitalSignatureAlgorithm() {
        // Returns the text stored in hashAlgorithm, the field filled from the
        // DigitalSignatureAlgorithm key.
        return hashAlgorithm;
    }

    /**
     * @param hashAlgorithm
     *            The hashAlgorithm to set.
     */
    public void setDigitalSignatureAlgorithm(String hashAlgorithm) {
        // Replaces the text with no validation. A null argument is stored as null.
        this.hashAlgorithm = hashAlgorithm;
    }

    /**
     * @return Returns the trustedResponses.
     */
    public boolean getTrustedResponsesOnly() {
        return trustedResponses;
    }

    /**
     * @param trustedResponses
     *            The trustedResponses to set.
     */
    public void setTrustedResponsesOnly(boolean trustedResponses) {
        this.trustedResponses = trustedResponses;
    }

    /**
     * @return Returns the authoritativeResponses.
     */
    public boolean getAuthoritativeResponsesOnly() {
		return authoritativeResponses;
	}

	/**
	 * @param authoritativeResponses The authoritativeResponses to set.
	 */
	public void setAuthoritativeResponsesOnly(boolean authoritativeResponses) {
		this.authoritativeResponses = authoritativeResponses;
	}

	/**
     * @return Returns the maxResponseAge.
     */
    public int getMaximumResponseBindingAge() {
        return maxResponseAge;
    }

    /**
     * @param maxResponseAge
     *            The maxResponseAge to set.
     */
    public void setMaximumResponseBindingAge(int maxResponseAge) {
        // Stored unchecked, like the other numeric setters.
        this.maxResponseAge = maxResponseAge;
    }

    /**
     * @return Returns the maxResponseCount.
     */
    public int getMaximumResponsesPerQuery() {
        return maxResponseCount;
    }

    /**
     * @param maxResponseCount
     *            The maxResponseCount to set.
     */
    public void setMaximumResponsesPerQuery(int maxResponseCount) {
        // Stored unchecked. Zero is kept as given.
        this.maxResponseCount = maxResponseCount;
    }

    /**
     * @return Returns the minHopCount.
     */
    public short getMinimumQueryHopCount() {
        return minHopCount;
    }

    /**
     * @param minHopCount
     *            The minHopCount to set.
     */
    public void setMinimumQueryHopCount(short minHopCount) {
        // The argument is a short, matching the field, and is stored without a range check.
        this.minHopCount = minHopCount;
    }

	/**
	 * @return Returns the certificateRequestTimeout.
	 */
	public long getCertificateRequestTimeout() {
		return certificateRequestTimeout;
	}

	/**
	 * @param certificateRequestTimeout The certificateRequestTimeout to set.
	 */
	public void setCertificateRequestTimeout(long certificateRequestTimeout) {
		// Accepts any long.
		this.certificateRequestTimeout = certificateRequestTimeout;
	}

	/**
	 * @return Returns the peerBindingCachePushSize.
	 */
	public int getPeerBindingCachePushSize() {
		return peerBindingCachePushSize;
	}

	/**
	 * @param peerBindingCachePushSize The peerBindingCachePushSize to set.
	 */
	public void setPeerBindingCachePushSize(int peerBindingCachePushSize) {
		this.peerBindingCachePushSize = peerBindingCachePushSize;
	}

	/**
	 * @return Returns the peerBindingCachePullSize.
	 */
	public int getPeerBindingCachePullSize() {
		return peerBindingCachePullSize;
	}

	/**
	 * @param peerBindingCachePullSize The peerBindingCachePullSize to set.
	 */
	public void setPeerBindingCachePullSize(int peerBindingCachePullSize) {
		// Stored independently of peerBindingCachePushSize. No relation between the two sizes is
		// enforced.
		this.peerBindingCachePullSize = peerBindingCachePullSize;
	}

    /**
     * @return Returns the statsName.
     */
    public String getStatName() {
        return statsName;
    }

    /**
     * @param statsName
     *            The statsName to set.
     */
    public void setStatName(String statsName) {
        // Replaces the text read from StatName. A null argument is stored as null.
        this.statsName = statsName;
    }

	/**
	 * @return Returns the snoopBindings.
	 */
	public boolean snoopBindings() {
		// The method has the same name as the field. Java keeps method and field names apart, so
		// this returns the field's value.
		return snoopBindings;
	}

	/**
	 * @param snoopBindings The snoopBindings to set.
	 */
	public void setSnoopBindings(boolean snoopBindings) {
		this.snoopBindings = snoopBindings;
	}

	/**
	 * @return Returns the cachePulledBindings.
	 */
	public boolean cachePulledBindings() {
		// Like snoopBindings(), this getter has the same name as its field.
		return cachePulledBindings;
	}

	/**
	 * @param cachePulledBindings The cachePulledBindings to set.
	 */
	public void setCachePulledBindings(boolean cachePulledBindings) {
		this.cachePulledBindings = cachePulledBindings;
	}

	/**
	 * @return Returns the snoopCertificates.
	 */
	public boolean snoopCertificates() {
		// Also named the same as its field.
		return snoopCertificates;
	}

	/**
	 * @param snoopCertificates The snoopCertificates to set.
	 */
	public void setSnoopCertificates(boolean snoopCertificates) {
		this.snoopCertificates = snoopCertificates;
	}

	/**
	 * @return Returns the requireBindingSerialNumberMatch.
	 */
	public boolean getRequireBindingMessageSerialNumberMatch() {
		return requireBindingSerialNumberMatch;
	}

	/**
	 * @param requireBindingSerialNumberMatch The requireBindingSerialNumberMatch to set.
	 */
	public void setRequireBindingMessageSerialNumberMatch(boolean 
							requireBindingSerialNumberMatch) {
		// Takes a boolean and overwrites the value read from
		// RequireBindingMessageSerialNumberMatch.
		this.requireBindingSerialNumberMatch = requireBindingSerialNumberMatch;
	}

	/**
	 * @return Returns the requireTrustSerialNumberMatch.
	 */
	public boolean getRequireTrustMessageSerialNumberMatch() {
		return requireTrustSerialNumberMatch;
	}

	/**
	 * @param requireTrustSerialNumberMatch The requireTrustSerialNumberMatch to set.
	 */
	public void setRequireTrustMessageSerialNumberMatch(boolean 
							requireTrustSerialNumberMatch) {
		// Overwrites the value read from RequireTrustMessageSerialNumberMatch, independently of
		// the binding flag.
		this.requireTrustSerialNumberMatch = requireTrustSerialNumberMatch;
	}

	/**
	 * @return Returns the tracingQueries.
	 */
	public boolean getTracingQueries() {
		return tracingQueries;
	}

	/**
	 * @param tracingQueries The tracingQueries to set.
	 */
	public void setTracingQueries(boolean tracingQueries) {
		this.tracingQueries = tracingQueries;
	}

	/**
	 * @return Returns the queryTracingModulo.
	 */
	public int getQueryTracingModulo() {
		return queryTracingModulo;
	}

	/**
	 * @param queryTracingModulo The queryTracingModulo to set.
	 */
	public void setQueryTracingModulo(int queryTracingModulo) {
		// Stored unchecked. Zero is kept as given.
		this.queryTracingModulo = queryTracingModulo;
	}

	/**
	 * @return Returns the preallocateFSM.
	 */
	public boolean getPreallocateFSM() {
		return preallocateFSM;
	}

	/**
	 * @param preallocateFSM The preallocateFSM to set.
	 */
	public void setPreallocateFSM(boolean preallocateFSM) {
		this.preallocateFSM = preallocateFSM;
	}

	/**
	 * @return Returns the preallocateCrypto.
	 */
	public boolean getPreallocateCrypto() {
		return preallocateCrypto;
	}

	/**
	 * @param preallocateCrypto The preallocateCrypto to set.
	 */
	public void setPreallocateCrypto(boolean preallocateCrypto) {
		this.preallocateCrypto = preallocateCrypto;
	}

	/**
	 * @return Returns the bypassPeerBindingsCacheOnQuery.
	 */
	public boolean getBypassPeerBindingsCacheOnQuery() {
		return bypassPeerBindingsCacheOnQuery;
	}

	/**
	 * @param bypassPeerBindingsCacheOnQuery The bypassPeerBindingsCacheOnQuery to set.
	 */
	public void setBypassPeerBindingsCacheOnQuery(boolean bypassPeerBindingsCacheOnQuery) {
		// Replaces the flag read from BypassPeerBindingsCacheOnQuery.
		this.bypassPeerBindingsCacheOnQuery = bypassPeerBindingsCacheOnQuery;
	}

	/**
	 * @return Returns the certificateCaching.
	 */
	public boolean getCertificateCaching() {
		return certificateCaching;
	}

	/**
	 * @param certificateCaching The certificateCaching to set.
	 */
	public void setCertificateCaching(boolean certificateCaching) {
		this.certificateCaching = certificateCaching;
	}

	/**
	 * @return Returns the writeCertificatesToBackingStore.
	 */
	public boolean getWriteCertificatesToBackingStore() {
		return writeCertificatesToBackingStore;
	}

	/**
	 * @param writeCertificatesToBackingStore The writeCertificatesToBackingStore to set.
	 */
	public void setWriteCertificatesToBackingStore(boolean writeCertificatesToBackingStore) {
		// Independent of certificateCaching; each flag has its own setter and key.
		this.writeCertificatesToBackingStore = writeCertificatesToBackingStore;
	}

	/**
	 * @return Returns the bindingsStickyTrust.
	 */
	public boolean getBindingsStickyTrust() {
		return bindingsStickyTrust;
	}

	/**
	 * @param bindingsStickyTrust The bindingsStickyTrust to set.
	 */
	public void setBindingsStickyTrust(boolean bindingsStickyTrust) {
		this.bindingsStickyTrust = bindingsStickyTrust;
	}

	/**
	 * @return Returns the queryFrequency.
	 */
	public long getEXPERIMENTqueryFrequency() {
		// Returns the long read from the QueryFrequency key.
		return queryFrequency;
	}

	/**
	 * @param queryFrequency The queryFrequency to set.
	 */
	public void setEXPERIMENTqueryFrequency(long queryFrequency) {
		this.queryFrequency = queryFrequency;
	}

	/**
	 * @return Returns the socketsInNetwork.
	 */
	public int getEXPERIMENTsocketsInNetwork() {
		// Returns the int read from the SocketsInNetwork key.
		return socketsInNetwork;
	}

	/**
	 * @param socketsInNetwork The socketsInNetwork to set.
	 */
	public void setEXPERIMENTsocketsInNetwork(int socketsInNetwork) {
		this.socketsInNetwork = socketsInNetwork;
	}

	/**
	 * @return Returns the doNamingQueries.
	 */
	public boolean getEXPERIMENTdoNamingQueries() {
		// Returns the flag read from the DoNamingQueries key.
		return doNamingQueries;
	}

	/**
	 * @param doNamingQueries The doNamingQueries to set.
	 */
	public void setEXPERIMENTdoNamingQueries(boolean doNamingQueries) {
		this.doNamingQueries = doNamingQueries;
	}

	/**
	 * @return Returns the preloadClasses.
	 */
	public boolean getEXPERIMENTPreloadSomeClasses() {
		// Returns the preloadClasses field, filled from the PreloadClasses key. The accessor name
		// adds "Some".
		return preloadClasses;
	}

	/**
	 * @param preloadClasses The preloadClasses to set.
	 */
	public void setEXPERIMENTPreloadSomeClasses(boolean preloadClasses) {
		this.preloadClasses = preloadClasses;
	}

	/**
	 * @return Returns the experimentQueryCount.
	 */
	public int getEXPERIMENTQueryCount() {
		// Returns the int read from the QueryCount key.
		return experimentQueryCount;
	}
	
	/**
	 * @param experimentQueryCount The experimentQueryCount to set.
	 */
	public void setEXPERIMENTQueryCount(int experimentQueryCount) {
		// Stored unchecked, like every other setter in the class.
		this.experimentQueryCount = experimentQueryCount;
	}
}
