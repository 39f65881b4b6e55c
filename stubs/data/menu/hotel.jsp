<!DOCTYPE html>
<html><head><meta charset="GBK"><meta name="viewport" content="width=device-width"><title>酒店</title></head>
<body><h1>酒店</h1><p>酒店预订（示例页面）。</p></body></html>
