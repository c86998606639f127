package motive.ecosystem.xml.schema;

/**
 * Handles schema elements for resource models; behaves exactly like
 * EcoModelComplexType.
 * @see EcoModelComplexType
 */
public class EcoResourceModelComplexType extends EcoModelComplexType {}
