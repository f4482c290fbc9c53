<?xml version="1.0" encoding="UTF-8"?>
<!-- The exported XML: per document its ids, buyer, third part, indexes (Name = value) and article lines -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" indent="yes" encoding="UTF-8"/>
	<xsl:template match="/Invoices">
		<Documents>
			<xsl:for-each select="Invoice">
				<Document Id="{@Id}" Number="{@ShortId}" File="{@EndoserString}">
					<Buyer Id="{Buyer/@Id}" Name="{Buyer/@Name}"/>
					<ThirdPart Id="{ThirdPart/@Id}" Name="{ThirdPart/@Name}"
							Number="{ThirdPart/MasterData/Data[@Name='THIRDPARTNUMBER']/@Value}"/>
					<xsl:for-each select="Fields/Field">
						<Index Id="{@SubTypeName}" Name="{@Name}" Value="{@Value}"/>
					</xsl:for-each>
					<xsl:for-each select="Fields/ArticleLines/ArticleLine">
						<Line Id="{@ID}" Unit="{@IDUnit}">
							<xsl:for-each select="Field">
								<Index Id="{@SubTypeName}" Name="{@Name}" Value="{@Value}"/>
							</xsl:for-each>
						</Line>
					</xsl:for-each>
				</Document>
			</xsl:for-each>
		</Documents>
	</xsl:template>
</xsl:stylesheet>
