package com.zalvira.gui;
