/*
 * Root interface for the ecosystem services. It holds domain name strings and the close method
 * every service must provide.
 */
package motive.ecosystem.services;

public interface IEcoService {
	
	public static final String DOMAIN_ECOSYSTEM = "domain.ecosystem";
	/**
	 * Each sub-domain adds a dotted suffix to the DOMAIN_ECOSYSTEM text.
	 */
	public static final String DOMAIN_ECOGLOSSARY = "domain.ecosystem.glossary";
	public static final String DOMAIN_CONFIG_PLANNER = "domain.ecosystem.configplanner";
	public static final String DOMAIN_DISCOVERY = "domain.ecosystem.discovery";
	public static final String DOMAIN_ECOSTUDIO = "domain.ecosystem.ecostudio";
	public static final String DOMAIN_INSTRUMENTATION_CLIENT= "domain.ecosystem.instrumentation.client";
	
	public void close() ;
}
