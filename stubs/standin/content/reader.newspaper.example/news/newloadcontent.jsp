<?xml version="1.0" encoding="UTF-8"?>
<pdfinfo>
<date>20261214</date>
<date_line>20261214</date_line>
<items>
<item><page>A1</page><img>1214_01.jpg</img><name>종합</name><code>A01</code><tp>0</tp><type>0</type></item>
<item><page>B1</page><img>1214_02.jpg</img><name>경제</name><code>B01</code><tp>0</tp><type>0</type></item>
</items>
</pdfinfo>
